package com.sysavio.watchpoint.pmm.job.timers;

import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.RuleParameterDataType;
import com.sysavio.watchpoint.pmm.entities.RuleTypeParameter;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * EveryNWeeks job timer
 */
public class EveryNWeeks implements ITimeRepresentation{

	/** Logger */
	private static final Logger logger = Logger.getLogger(EveryNWeeks.class);

	/** Number of days in a week */
	private static int DAYS_IN_WEEK = 7;
	
	/** Number of milliseconds in day */
	private  static long MSEC_IN_ONE_DAY = 86400000; 
	
	public EveryNWeeks(){}	
			
	@Override
	public Object getTime(List<RuleTypeParameter> ruleTypeParams,
			List<RuleParameter> params, Date startDate) {
				
		// get value for the number of weeks
		String numberOfWeeks = TimerHelper.getParameter(ruleTypeParams, params, RuleParameterDataType.INTEGER);
		if (numberOfWeeks == null) {
			logger.error("NumberOfWeeks is not specified.");
			return null;
		}
		// Checked before the time is read, so a zero or missing count stops the method before any
		// date work is done.
		if (Integer.parseInt(numberOfWeeks) == 0) {
			logger.error("NumberOfWeeks cannot be 0.");
			return null;
		}
		// get value for time
		String jobTime = TimerHelper.getParameter(ruleTypeParams, params, RuleParameterDataType.TIME);
		
		// apply time value on start date
		Date jobStartDate = TimerHelper.getStartDateTime(startDate, jobTime);

		// Weeks are turned into days first, for example 2 weeks gives 14 days.
		int numberOfDays = Integer.parseInt(numberOfWeeks)*DAYS_IN_WEEK;
		
		// The int day count is widened to long by MSEC_IN_ONE_DAY, so the product does not
		// overflow int; 14 days gives 1209600000 ms.
		long periodicity = numberOfDays*MSEC_IN_ONE_DAY;

		return new TimerResult(true, periodicity, jobStartDate);
	}

}
