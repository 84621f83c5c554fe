package com.sysavio.watchpoint.pmm.job.timers;

import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.RuleParameterDataType;
import com.sysavio.watchpoint.pmm.entities.RuleTypeParameter;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * EveryNDays job timer
 */
public class EveryNDays implements ITimeRepresentation{

	/** Logger */
	private static final Logger logger = Logger.getLogger(EveryNDays.class);

	/** number of milliseconds in a day*/
	private static long  MSEC_IN_ONE_DAY =86400000;
	
	public EveryNDays(){}	
		
	@Override
	public Object getTime(List<RuleTypeParameter> dbTypeParams,
			List<RuleParameter> dbParams, Date startDate) {
		
		// get value for the number of days
		String numberOfDays = TimerHelper.getParameter(dbTypeParams, dbParams, RuleParameterDataType.INTEGER);
		// get value for time
		String jobTime = TimerHelper.getParameter(dbTypeParams, dbParams, RuleParameterDataType.TIME);
		
		// A missing day count returns null instead of a TimerResult, so callers must handle null.
		if (numberOfDays == null) {
			logger.error("Number of days not specified");
			return null;
		}
		// A non-numeric value makes parseInt throw NumberFormatException; it is not caught here
		// and is not turned into a null return.
		if (Integer.parseInt(numberOfDays) == 0) {
			logger.error("Number of days cannot be 0");
			return null;
		}
		
		// apply time value on start date
		Date jobStartDate = TimerHelper.getStartDateTime(startDate, jobTime);

		// Long arithmetic keeps large counts in range, for example 3 days gives 3 * 86400000 =
		// 259200000 ms.
		long periodicity = Long.parseLong(numberOfDays)*MSEC_IN_ONE_DAY;

		return new TimerResult(true, periodicity, jobStartDate);
	}

}
