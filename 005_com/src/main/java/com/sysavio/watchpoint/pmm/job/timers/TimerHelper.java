package com.sysavio.watchpoint.pmm.job.timers;

import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.RuleParameterDataType;
import com.sysavio.watchpoint.pmm.entities.RuleTypeParameter;
import com.sysavio.watchpoint.pmm.job.ui.JobUIConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Helper class for timers
 */
public class TimerHelper {

	/** Default Time */
	private static String DEFAULT_TIME = "12:00 am";
	
	/** Logger */
	private static final Logger logger = Logger.getLogger(TimerHelper.class);

	/**
	 * Finds this type of parameter and gets a value for it
	 * @param dbTypeParams
	 * @param dbParams
	 * @param type parameter type
	 * @return parameter value
	 */
	public static String getParameter(List<RuleTypeParameter> dbTypeParams,
			List<RuleParameter> dbParams, RuleParameterDataType type) {
		// Matches a type parameter to its value by order; the first type parameter of the given
		// type that has a value wins. Returns null if none matches. Both lists must be non-null.
		for (RuleTypeParameter parameter:dbTypeParams) {
			if (parameter.getType() == type) {
				for (int i = 0; i <dbParams.size(); i++) {
					if (dbParams.get(i).getOrder() == parameter.getOrder()) {
						return dbParams.get(i).getValue();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Adds time to a date
	 * @param date
	 * @param time
	 * @return new date item
	 */
	public static Date getStartDateTime(Date date, String time) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// A blank time defaults to midnight, so every caller gets a time even when none is set.
		if (time == null || time.trim().length() == 0) {
			time = DEFAULT_TIME;
		}
		try {
			// parse out time
			SimpleDateFormat sf = new SimpleDateFormat(JobUIConstants.JOB_RULE_TIME_FORMAT);
			sf.setLenient(false);
			Date dt = sf.parse(time);
			// get time and add it to a date
			Calendar tc = Calendar.getInstance();
			tc.setTime(dt);
			// Only the hour and minute come from the parsed time. Seconds are set to zero, but
			// milliseconds of the original date are kept.
			c.set(Calendar.HOUR_OF_DAY, tc.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.MINUTE, tc.get(Calendar.MINUTE));
			c.set(Calendar.SECOND, 0);
			return c.getTime();
		} catch (ParseException e) {
			logger.error("Error while setting time in date: " + e.toString());
			// If the time cannot be parsed, the original date is returned unchanged rather than
			// failing.
			return date;
		}
	}
	
}
