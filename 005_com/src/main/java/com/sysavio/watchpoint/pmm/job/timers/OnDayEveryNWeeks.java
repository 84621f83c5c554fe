package com.sysavio.watchpoint.pmm.job.timers;

import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.RuleParameterDataType;
import com.sysavio.watchpoint.pmm.entities.RuleTypeParameter;
import com.sysavio.watchpoint.pmm.job.util.Day;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class OnDayEveryNWeeks implements ITimeRepresentation {

	/** Logger */
	private static final Logger logger = Logger.getLogger(OnDayEveryNWeeks.class);
	/**date format*/
	public static String DATE_FORMAT = "EEE MMM dd HH:mm:ss z yyyy";

	
	public OnDayEveryNWeeks(){}	
		
	@Override
	public Object getTime(List<RuleTypeParameter> ruleTypeParams,
			List<RuleParameter> params, Date startDate) {
		// get value for a day
		String day = TimerHelper.getParameter(ruleTypeParams, params, RuleParameterDataType.DAY);
		logger.debug("Initial job start date: " + startDate);
		// The start is moved to the requested weekday first, then the weekly interval is applied
		// from that date.
		Date jobStartDate = getClosestDay(startDate, day);
		logger.debug("Setting job start date to: " + jobStartDate.toString());
		// apply EveryNWeeks timer logic on the updated start date
		EveryNWeeks weeklyTimer = new EveryNWeeks();
		// Null results and validation of the week count come from EveryNWeeks.
		return weeklyTimer.getTime(ruleTypeParams, params, jobStartDate);
	}

	/**
	 * Gets the date which is closest in future to a start date and is on a specified day
	 * @param startDate
	 * @param day
	 * @return
	 */
	private Date getClosestDay(Date startDate, String day) {
		// Uses the default time zone and locale, so the weekday found depends on the server
		// settings.
		Calendar c = Calendar.getInstance();
		c.setTime(startDate);
		int startDay = c.get(Calendar.DAY_OF_WEEK);

		// Assumes Day lists its values in Calendar order starting at Sunday, so ordinal + 1
		// matches DAY_OF_WEEK, where Sunday is 1. valueOf throws if day is null or does not match
		// a name.
		int d = Day.valueOf(day).ordinal()+1;
		if (startDay == d) {
			return startDate;
		}
		// Moves forward one day at a time, at most six steps, keeping the time of day of
		// startDate.
		while(startDay != d) {
			c.add(Calendar.DAY_OF_MONTH, 1);
			startDay = c.get(Calendar.DAY_OF_WEEK);
		}
		return c.getTime();
	}

}
