/*
 * Replaces job parameters that reference the "General" group with data from a JobData entity; only
 * the "Job Execution Date" property is handled, and it is written as a yyyy-MM-dd string. evaluate
 * substitutes only when the entity is exactly a JobData, then always passes the same entity and
 * info map to the successor. Parameters are changed in place through setValue on the list stored
 * in info, so later links and the caller see the new values.
 */
package com.sysavio.watchpoint.pmm.job.referenceEvaluator;

import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;
import com.sysavio.watchpoint.pmm.job.util.ParameterReferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Will evaluate general parameter references such as:
 * <ul>
 * <li>Job Execution Date</li>
 * </ul>
 * 
 *
 */
public class GeneralReferenceEvaluator extends ReferenceEvaluator {

	private Logger logger = Logger.getLogger(GeneralReferenceEvaluator.class);

	/**
	 * Group names are compared case-insensitively, so "general" or "GENERAL" also match.
	 */
	private String GENERAL_PARAMETER_REFERENCE_GROUP = "General";
	/**
	 * Four-digit year, then two-digit month and day, separated by hyphens.
	 */
	private String JOB_EXECUTION_DATE_FORMAT = "yyyy-MM-dd";

	private static String JOBEXECUTION_DATE = "Job Execution Date";

	@Override
	public void evaluate(Object entity, Map<String, Object> info) {
		// The exact class is compared, so a subclass of JobData is skipped; a null entity is
		// skipped as well.
		if (entity != null && entity.getClass() == JobData.class) {
			JobData jd = (JobData) entity;

			// substitute parameters
			List<JobParameter> jobParameters = (List<JobParameter>) info
					.get(JobScheduleInfoConstants.JOB_PARAMETERS);
			// The parameter list must be present in info, because the loop dereferences it.
			substituteValues(jobParameters, jd);

		}
		// Runs whether or not this evaluator substituted anything.
		if (successor != null) {
			successor.evaluate(entity, info);
		}
	}

	/**
	 * The General group supplies no paths, so the lookup is left to the rest of the chain, ending
	 * in null.
	 */
	@Override
	public ParameterReferencePath getPath(String property) {
		if (successor != null) {
			return successor.getPath(property);
		}
		return null;
	}

	private void substituteValues(List<JobParameter> jobParameters, JobData data) {
		for (JobParameter parameter : jobParameters) {
			// Each parameter has its own try block, so one failing reference does not stop the
			// others.
			try {
				String parameterReference = parameter.getValue();
				if (ParameterReferenceHelper.isParameterReference(parameterReference)) {
					String groupName = ParameterReferenceHelper.getGroupName(parameterReference);
					if (groupName.equalsIgnoreCase(GENERAL_PARAMETER_REFERENCE_GROUP)) {
						String property = ParameterReferenceHelper.getPropertyName(parameterReference);
						if (property.equalsIgnoreCase(JOBEXECUTION_DATE)) {
							// A null execution date makes formatDate throw; the catch below logs
							// it and the parameter keeps its reference text.
							String date = formatDate(data.getJobExecutionDate(), JOB_EXECUTION_DATE_FORMAT);
							parameter.setValue(date);
						}
					}
				}
			} catch (RuntimeException e) {
				logger.warn("Error while subsituting value for: " + parameter.getValue(), e);
			}
		}
	}

	/**
	 * Throws on a null date; the string is produced only by the formatter built from toFormat, in
	 * the JVM default time zone and locale.
	 */
	private String formatDate(Date dateToFormat, String toFormat) {
		if (dateToFormat == null) {
			throw new RuntimeException("Date is null.");
		}
		SimpleDateFormat from = new SimpleDateFormat();
		Calendar c = Calendar.getInstance();
		c.setTime(dateToFormat);
		from.setCalendar(c);
		SimpleDateFormat to = new SimpleDateFormat(toFormat);
		return to.format(dateToFormat);
	}

}
