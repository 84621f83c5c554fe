/*
 * Substitutes "Schedule" and "Planner" group references using the entity itself, which must be
 * exactly a DistributionSchedule or a Planner; other entities, or null, are passed on untouched.
 * Schedule references are filled only for a DistributionSchedule, and Planner references only for
 * a Planner; a mismatch is logged and the reference is kept. Each supports the Id and Date
 * properties, with dates written as yyyy-MM-dd. getPath also answers for these two groups by
 * building a ParameterReferencePath that maps Date to a field name, and it defers every other
 * reference to the successor.
 */
package com.sysavio.watchpoint.pmm.job.referenceEvaluator;

import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.job.callback.CallbackHelper;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;
import com.sysavio.watchpoint.pmm.job.util.ParameterReferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Will evalute schedule and planner specific parameters such as:
 * <ul>
 * <li>Id</li>
 * <li>Date</li>
 * </ul>
 * 
 * 
 */
public class ScheduleReferenceEvaluator extends ReferenceEvaluator {
	private Logger logger = Logger.getLogger(ScheduleReferenceEvaluator.class);

	/**
	 * Both group names are matched with a case-sensitive startsWith, so for example a group
	 * "Schedules" counts as Schedule while "schedule" does not.
	 */
	private static String SCHEDULE_PARAMETER_REFERENCE_GROUP = "Schedule";
	private static String PLANNER_PARAMETER_REFERENCE_GROUP = "Planner";
	private static String SCHEDULE_ID = "Id";
	/**
	 * Both date properties use the same property name for their own group.
	 */
	private static String SCHEDULE_PITCHDATE = "Date";
	private static String PLANNER_DATE = "Date";

	/**
	 * Field names placed in the path that getPath returns for the Date property.
	 */
	private static String SCHEDULE_PITCHDATE_FIELD = "pitchDate";
	private static String PLANNER_DATE_FIELD = "plannerDate";

	private static String SCHEDULE_DATE_FORMAT = "yyyy-MM-dd";

	@Override
	public void evaluate(Object entity, Map<String, Object> info) {
		logger.debug("Evaluating Schedule parameter references");
		if (entity != null) {
			if (entity.getClass().equals(DistributionSchedule.class)
					|| entity.getClass().equals(Planner.class)) {

				// The cast happens before the parameter loop, so a failed cast escapes evaluate
				// and skips the successor.
				Schedule schedule = (Schedule) entity;
				List<JobParameter> paramters = (List<JobParameter>) info
						.get(JobScheduleInfoConstants.JOB_PARAMETERS);
				// Each parameter has its own try block, so one failure does not stop the rest.
				for (JobParameter parameter : paramters) {
					try {
						String parameterReference = parameter.getValue();
						if (ParameterReferenceHelper
								.isParameterReference(parameterReference)) {

							String groupName = ParameterReferenceHelper
									.getGroupName(parameterReference);
							// The property name is extracted before the group is checked, so a
							// failure here is caught and logged even for references in other
							// groups.
							String propertyName = ParameterReferenceHelper
									.getPropertyName(parameterReference);

							if (groupName
									.startsWith(SCHEDULE_PARAMETER_REFERENCE_GROUP)) {
								// Exact class check; a Schedule reference on a Planner is only
								// warned about.
								if (((Object) schedule).getClass() == DistributionSchedule.class) {
									substituteScheduleValues(
											(DistributionSchedule) schedule,
											parameter, propertyName);
								} else {
									logger.warn("Property: "
											+ parameterReference
											+ " can be evaluated only for (Pitch) Schedules, not for Planners.");
								}
							} else if (groupName
									.startsWith(PLANNER_PARAMETER_REFERENCE_GROUP)) {
								if (((Object) schedule).getClass() == Planner.class) {
									substitutePlannerValues((Planner) (Object) schedule,
											parameter, propertyName);
								} else {
									logger.warn("Property: "
											+ parameterReference
											+ " can be evaluated only for Planners, not for (Pitch) Schedules.");
								}
							}
						}
					} catch (RuntimeException e) {
						// If info holds no container, the log message omits the container part.
						IContainer container = CallbackHelper.getContainer(info);

						// The message names the job and, when present, its container.
						String errorMsg = "Job execution failed for job: "
								+ info.get(JobScheduleInfoConstants.JOB_NAME)
								+ (container != null ? " [" + container.getContainerType() + ":"
								+ container.getContainerName() + "]" : "")
								+ " Error while trying to evaluate schedule reference";

						logger.warn(errorMsg, e);
					}
				}
			}
		}
		// Runs after all parameters, whether or not any matched.
		if (successor != null) {
			successor.evaluate(entity, info);
		}

	}

	/**
	 * Id becomes the decimal id (id 42 gives "42"), Date becomes the formatted pitch date, and any
	 * other property throws; evaluate catches this and the parameter keeps its reference.
	 */
	private void substituteScheduleValues(DistributionSchedule schedule,
			JobParameter parameter, String propertyName) {
		if (propertyName.equalsIgnoreCase(SCHEDULE_ID)) {
			parameter.setValue(Long.valueOf(schedule.getId()).toString());
		} else if (propertyName.equalsIgnoreCase(SCHEDULE_PITCHDATE)) {
			String pitchDate = formatDate(schedule.getDate(),
					SCHEDULE_DATE_FORMAT);
			parameter.setValue(pitchDate);
		} else {
			throw new RuntimeException("Property:" + propertyName
					+ " not avaiable for substitution.");
		}
	}

	/**
	 * Same rules as for schedules, using the planner's id and date.
	 */
	private void substitutePlannerValues(Planner planner,
			JobParameter parameter, String propertyName) {
		if (propertyName.equalsIgnoreCase(SCHEDULE_ID)) {
			parameter.setValue(Long.valueOf(planner.getId()).toString());
		} else if (propertyName.equalsIgnoreCase(PLANNER_DATE)) {
			String plannerDate = formatDate(planner.getDate(),
					SCHEDULE_DATE_FORMAT);
			parameter.setValue(plannerDate);
		} else {
			throw new RuntimeException("Property:" + propertyName
					+ " not avaiable for substitution.");
		}
	}

	/**
	 * Returns a path for Schedule or Planner group references and otherwise asks the successor.
	 */
	@Override
	public ParameterReferencePath getPath(String property) {
		try {
			if (ParameterReferenceHelper.isParameterReference(property)) {
				String groupName = ParameterReferenceHelper
						.getGroupName(property);
				String propertyName = ParameterReferenceHelper
						.getPropertyName(property);
				// The path is built before the group is known and is discarded if neither group
				// matches.
				ParameterReferencePath path = new ParameterReferencePath();
				path.setParameterReference(property);
				path.setMetadata(false);
				// These paths are plain properties, not metadata elements, so the name stays
				// empty.
				path.setName("");

				if (groupName.startsWith(SCHEDULE_PARAMETER_REFERENCE_GROUP)) {
					// For other properties, such as Id, the path is still returned with a null
					// property field.
					if (propertyName.equalsIgnoreCase(SCHEDULE_PITCHDATE)) {
						path.setPropertyField(SCHEDULE_PITCHDATE_FIELD);
					}
					// Once the group matches, the successor is never consulted.
					return path;
				} else if (groupName
						.startsWith(PLANNER_PARAMETER_REFERENCE_GROUP)) {
					if (propertyName.equalsIgnoreCase(PLANNER_DATE)) {
						path.setPropertyField(PLANNER_DATE_FIELD);
					}
					return path;
				}
			}
		} catch (Exception e) {
			// Any failure is rethrown with the property in its message; the chain's getPath does
			// not catch it.
			throw new RuntimeException(
					"Error while getting path for property: " + property, e);
		}
		// Non-references and other groups fall through to the rest of the chain.
		if (successor != null) {
			return successor.getPath(property);
		}
		return null;
	}

	/**
	 * Throws on a null date; the result comes only from the formatter built with toFormat, in the
	 * default time zone and locale.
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
