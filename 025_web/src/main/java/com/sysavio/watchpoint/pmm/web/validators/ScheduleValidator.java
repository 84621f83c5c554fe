package com.sysavio.watchpoint.pmm.web.validators;

import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.ScheduleValidationCode;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.title.conf.IRightsManager;
import com.sysavio.watchpoint.pmm.title.conf.specs.RightsManagerFactory;
import com.sysavio.watchpoint.pmm.util.validation.ValidationException;
import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleForm;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleFormPopulator;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Validates input fields for Pitches during creation related issues
 */
public class ScheduleValidator {

	private static final Logger logger = Logger
			.getLogger(ScheduleValidator.class);
	private static final String DATE_FIELD = "date";
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
	
	public static boolean validatePitchDate(Object bean, ValidatorAction action,
			Field field, ActionMessages errors, Validator validator, HttpServletRequest request) {
		// Only save and modify requests are validated; other URIs always pass.
		if (!request.getRequestURI().endsWith("saveschedule.do") && !request.getRequestURI().endsWith("modifyschedule.do")) {
			return true;
		}

		boolean isFormValid = true;
		ScheduleForm form = (ScheduleForm) bean;
		//check if it is a planner. if yes, then no more validations
		if (!form.getIsPlanner())
		{
			// The context id is parsed and the container looked up before the field key is
			// checked, so a bad contextId throws even when validating some other field.
			long contextId = Long.parseLong(form.getContextId());
			ICacheService<IContainer> containerCache = (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
			IContainer container = containerCache.get(contextId);

			if (!field.getKey().equalsIgnoreCase(DATE_FIELD)) {
				return true;
			}
			// if the date is empty
			if (form.getDate() == null || form.getDate().trim().length() == 0) {
				String errorMsg = "Pitch date is required for a Distribution Schedule.";
				errors.add(field.getKey(), new ActionMessage(errorMsg, false));
				logger.debug(errorMsg);
				ScheduleFormPopulator.repopulateFormFields(form);
				isFormValid = false;
			} else if (!ScheduleValidator.isValidDate(form.getDate())) {
				String errorMsg = "Schedule pitch date should be a valid date in the correct format("+CommonUtils.getDateFormat()+").";
				errors.add(field.getKey(), new ActionMessage(errorMsg, false));
				logger.debug(errorMsg);
				ScheduleFormPopulator.repopulateFormFields(form);
				isFormValid = false;
			} else if (ScheduleValidator.isDateInPast(form.getDate(),CommonUtils.getDateFormat())) {
				String errorMsg = "Schedule pitch date should be current or in the future.";
				errors.add(field.getKey(), new ActionMessage(errorMsg, false));
				logger.debug(errorMsg);
				ScheduleFormPopulator.repopulateFormFields(form);
				isFormValid = false;
			} else {
				Date pitchDate = null;
				try {
					pitchDate = CommonUtils.getDate(form.getDate());
					// An absent schedule id maps to 0, which schedulePresent treats as a new
					// schedule.
					long scheduleId = (form.getScheduleId() != null && form.getScheduleId().trim().length() != 0) ? Long.parseLong(form.getScheduleId()) : 0;
	
					if(schedulePresent(scheduleId, contextId, pitchDate)){  
						String errorMsg = (container != null ? container.getContainerName() : "The destination") + " already has pitch schedules for "+form.getDate()+". Only one pitch schedule can be associated with a destination on a particular day.";
						errors.add(field.getKey(), new ActionMessage(errorMsg, false));
						logger.debug(errorMsg);
						ScheduleFormPopulator.repopulateFormFields(form);
						return false;
					}
				}                                                     
				catch (RuntimeException e){
					logger.error("Error while checking existing pitch schedules: ", e);
					errors.add(field.getKey(), new ActionMessage("Existing pitch schedules for " + form.getDate() + " could not be checked.", false));
					ScheduleFormPopulator.repopulateFormFields(form);
					return false;
				}
				try{
					//check if titles are licensed and available on the pitch date.
					validateTitleLicense(form, pitchDate);
				}catch (ValidationException ve){
					//set errors in the form
					List<ValidationMessage> validationMessages = ve.getValidationMessages();
					for(ValidationMessage message : validationMessages){
						String key = message.getCode();
						Object[] values = message.getProperties().toArray();
						ActionMessage actionMessage = new ActionMessage(key,values);
						// License errors are filed under a shared key, not the date field, and use
						// the validation code as the message key with the values as arguments.
						errors.add("Schedule Validation", actionMessage);
					}
					ScheduleFormPopulator.repopulateFormFields(form);
					return false;
				}
				ScheduleFormPopulator.repopulateFormFields(form);
			}
		}
		return isFormValid;
	}

	/**
	 * validate title on the pitch date
	 * @param form
	 * @param pitchDate
	 */
	private static void validateTitleLicense(ScheduleForm form, Date pitchDate) {
		// Only existing schedules are checked, because a new one has no titles to load yet.
		if (form.getScheduleId() == null || form.getScheduleId().trim().length() == 0) {
			//new schedule. No need to validate license.
			return;
		}
		//fetch title(s) for the schedule
		ServiceRegistry registry = ServiceRegistry.getDefault();
		ISchedulePersistenceService service = registry.lookup(ISchedulePersistenceService.class);
		Schedule schedule = (DistributionSchedule) service.get(Long.parseLong(form.getScheduleId()));

		//validate title for license expiration
		IRightsManager rm = RightsManagerFactory.getRightsManager();
		for(Title title: schedule.getTitles()){
			// With no rights manager configured every title passes; the first unlicensed title
			// stops the loop, so only one is reported.
			if (rm != null && !rm.isLicensed(title, pitchDate)){
				List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
				List<String> ids = new ArrayList<String>();
				ids.add(title.getId().toString());
				messages.add(new ValidationMessage(ScheduleValidationCode.LICENSE_EXPIRES.toString(), ids));
				throw new ValidationException("Title is not licensed", messages);
			}
		}

	}
	
	/**
	 * Validates whether any other pitch schedules for the destination selected.
	 */
	private static boolean schedulePresent(long scheduleId, long contextId, Date pitchDate) {
		IScheduleSearchService searchService = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
		Collection<DistributionSchedule> pitchSchedules = searchService.getPitchSchedulesByPitchDate(contextId, pitchDate);
		
		// For a new schedule any existing pitch on that destination and day is a conflict.
		if(scheduleId == 0 && pitchSchedules.size() > 0){  //new schedule, but one already exists for the selected pitch date and destination
			return true;
		}
		else if(scheduleId != 0 && pitchSchedules.size() > 0){
			Iterator<DistributionSchedule> iter = pitchSchedules.iterator();
			while(iter.hasNext()){
				// Every returned schedule other than the one being edited is a conflict.
				if(iter.next().getId().longValue() != scheduleId)
					return true;
			}
		} 
		return false;
	}
	
	
	/** Validates that the specified argument is a date in the configured format.
	 * 
	 * @param date
	 * @return
	 */
	private static boolean isValidDate(String date) {
		try {
			String format = CommonUtils.getDateFormat();
			SimpleDateFormat df = new SimpleDateFormat(format);
			df.setLenient(false);
			df.parse(date);
			// Example: with format dd/MM/yyyy, "01/02/20241" parses but has 11 characters against
			// 10, so it is rejected.
			if(date.trim().length() != format.length()){ // the parser accepts longer fields, e.g. a year with more than 4 digits, so the length is checked too
				return false;
			}
		} catch (ParseException pe) {
			return false;
		} catch (IllegalArgumentException ex) {
			return false;
		}catch (RuntimeException e){
			return false;
		}
		return true;		
	}	

	/**
	 * Determines if a date is in the past.
	 * @param date
	 * @return
	 */
	private static boolean isDateInPast(String date, String format) {
		try {

			SimpleDateFormat timefomat = new SimpleDateFormat(format);
			timefomat.setLenient(false);
			Date d = timefomat.parse(date);
			Calendar dateCalendar = Calendar.getInstance();
			dateCalendar.setTime(d);
			// Both sides are truncated to midnight so that today counts as current, not past.
			Calendar d1 = ScheduleValidator.resetTime(dateCalendar);

			Calendar d2 = Calendar.getInstance();
			d2.setTime(new Date());
			d2 = ScheduleValidator.resetTime(d2);

			return d1.before(d2);
		} catch (ParseException pe) {
			logger.error("Parsing error while determining if the date in current or in the future: ", pe);
		}
		// default behavior is to return true. If something goes wrong, then by
		// default it must be invalid.
		return true;
			
	}

	/**
	 * Resets the time (hrs, min, sec, ms)
	 * 
	 * @param c
	 * @return
	 */
	private static Calendar resetTime(Calendar c){
		// HOUR is the 12-hour field, so AM_PM is forced to AM below as well to reach midnight;
		// without it an afternoon time would reset to noon.
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	    c.set(Calendar.AM_PM,Calendar.AM);
		return c;
	}
}
