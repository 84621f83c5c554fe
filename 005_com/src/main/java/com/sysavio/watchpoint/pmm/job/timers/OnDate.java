/*
 * Turns the rule's date and time parameters into a one-time job start. The date string is parsed
 * strictly with the job rule date format, and then TimerHelper sets the hour and minute on it. A
 * missing or unparsable date gives null.
 */
package com.sysavio.watchpoint.pmm.job.timers;

import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.RuleParameterDataType;
import com.sysavio.watchpoint.pmm.entities.RuleTypeParameter;
import com.sysavio.watchpoint.pmm.job.ui.JobUIConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * OnDate job timer
 */
public class OnDate implements ITimeRepresentation{

	/** Logger */
	private static final Logger logger = Logger.getLogger(OnDate.class);

	public OnDate(){}	
	
	@Override
	public Object getTime(List<RuleTypeParameter> dbTypeParams,
			List<RuleParameter> dbParams, Date startDate) {
		
		// get value for a job date
		String jobDate = TimerHelper.getParameter(dbTypeParams, dbParams, RuleParameterDataType.DATE);
		// get value for a job time 
		String jobTime = TimerHelper.getParameter(dbTypeParams, dbParams, RuleParameterDataType.TIME);
		
		// A missing time is allowed here, because getStartDateTime falls back to its own default
		// time.
		if (jobDate == null) {
			logger.error("Job date not specified.");
			return null;
		}
		
		try {
			// parse out job date
			SimpleDateFormat sf = new SimpleDateFormat(JobUIConstants.JOB_RULE_DATE_FORMAT);
			// With strict parsing, an out-of-range field such as month 13 raises ParseException
			// instead of rolling over into a later date.
			sf.setLenient(false);
			Date jDate = sf.parse(jobDate);	
			
			// apply time value on job start date
			Date jobStartDate = TimerHelper.getStartDateTime(jDate, jobTime);

			// Not periodic, with an interval of 0, so the job runs once. The startDate argument is
			// never used; the parsed job date replaces it.
			return new TimerResult(false, 0, jobStartDate);
		} catch (ParseException e) {
			logger.error("Error while getting time: " + e.toString());
			return null;
		}
	}

}
