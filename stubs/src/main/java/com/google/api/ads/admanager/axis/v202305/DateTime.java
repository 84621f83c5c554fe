/* Stand-in for the Google Ad Manager client library (ad server): a plain stand-in that lets the watch folder run; it reaches no ad server. */
package com.google.api.ads.admanager.axis.v202305;

public class DateTime {
    private final org.joda.time.DateTime value;

    public DateTime(org.joda.time.DateTime value) {
        this.value = value;
    }

    public org.joda.time.DateTime getValue() {
        return value;
    }
}
