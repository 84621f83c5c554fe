package com.sysavio.watchpoint.pmm.job.timers;

import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.RuleParameterDataType;
import com.sysavio.watchpoint.pmm.entities.RuleTypeParameter;

import java.util.Date;
import java.util.List;

/**
 * Daily job timers
 */
public class Daily implements ITimeRepresentation{

	/** Number of milliseconds in a day */
	private static long INTERVAL = 86400000;
	
	/** Represents midnight time */
	private static String MIDNIGHT = "12:00 am";
		
	public Daily(){}	
	
	@Override
	public Object getTime(List<RuleTypeParameter> dbTypeParams,
			List<RuleParameter> dbParams, Date startDate) {
		// find value for the parameter type
		String time = TimerHelper.getParameter(dbTypeParams, dbParams, RuleParameterDataType.TIME);
		// A missing or blank time falls back to midnight, so a daily job without a time still runs
		// at the start of each day.
		if (time == null || time.trim().length() == 0) {
			time =MIDNIGHT;
		}
		// apply this value on start date
		Date jobStartDate = TimerHelper.getStartDateTime(startDate, time);
		
		// Always periodic with a fixed 24-hour interval (24 * 60 * 60 * 1000 = 86400000 ms),
		// measured from the start date with the time applied.
		return new TimerResult(true, INTERVAL, jobStartDate);
	}

}
