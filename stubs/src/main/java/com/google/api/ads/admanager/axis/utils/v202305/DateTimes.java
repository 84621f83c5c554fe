/* Stand-in for the Google Ad Manager client library (ad server): a plain stand-in that lets the watch folder run; it reaches no ad server. */
package com.google.api.ads.admanager.axis.utils.v202305;

import com.google.api.ads.admanager.axis.v202305.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public final class DateTimes {
    private DateTimes() {
    }

    public static String toStringWithTimeZone(DateTime dateTime) {
        return ISODateTimeFormat.dateTimeNoMillis().print(dateTime.getValue());
    }

    public static DateTime toDateTimeWithTimeZone(String dateTime) {
        return new DateTime(ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(dateTime));
    }
}
