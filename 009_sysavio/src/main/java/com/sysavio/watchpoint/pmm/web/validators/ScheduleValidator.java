/*
 * Checks a submitted schedule form during Struts validation through two static methods with the
 * Commons Validator plug-in signature, one for the pitch date and one for the destination. Both
 * act only on requests whose URI ends in saveschedule.do or modifyschedule.do, and both pass
 * planner forms unchecked. The pitch date goes through a fixed chain: it must be present, well
 * formed and not before today, no other pitch schedule may exist for the same destination that
 * day, and every title of an existing schedule must be licensed on that date. The first failure
 * adds a message and returns false, and validatePitchDate repopulates the form before each return
 * after the planner check, whether the date passes or fails.
 */
package com.sysavio.watchpoint.pmm.web.validators;

import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.ScheduleValidationCode;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.conf.IRightsManager;
import com.sysavio.watchpoint.pmm.title.conf.specs.RightsManagerFactory;
import com.sysavio.watchpoint.pmm.util.validation.ValidationException;
import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleForm;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleFormPopulator;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleStatistics;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;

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

public class ScheduleValidator {

    private static final Logger logger = Logger.getLogger(ScheduleValidator.class);
    /**
     * Registry name under which the destination container cache is looked up; the cache is read by
     * container id.
     */
    private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

    public static boolean validatePitchDate(final Object obj,
            final ValidatorAction action,
            final Field field,
            final ActionMessages errors,
            final Validator validator,
            final HttpServletRequest request) {

        // Other actions that post this form are not checked; only save and modify requests are
        // validated.
        if ( !(request.getRequestURI().endsWith("saveschedule.do") || request.getRequestURI().endsWith("modifyschedule.do")) ) {
            return true;
        }

        final ScheduleForm form = (ScheduleForm) obj;

        // Planner forms skip all pitch date rules and pass.
        if ( form.getIsPlanner() ) {
            return true;
        }

        //Validate mandatory Pitch Date
        if ( form.getDate()==null || form.getDate().trim().length()==0 ) {
            final String errorMsg = "Pitch date is required for a Distribution Schedule.";
            // The false flag makes Struts show the text as written instead of looking it up as a
            // resource key.
            errors.add(field.getKey(), new ActionMessage(errorMsg, false));
            logger.debug(errorMsg);
            // Called before every return from here on, on both failure and success paths.
            ScheduleFormPopulator.repopulateFormFields(form);
            return false;
        }

        // Validate if Pitch Date is a valid date
        if (!isValidDate(form.getDate())) {
            final String errorMsg = "Schedule pitch date should be a valid date in the correct format(" + CommonUtils.getDateFormat() + ").";
            errors.add(field.getKey(), new ActionMessage(errorMsg, false));
            logger.debug(errorMsg);
            ScheduleFormPopulator.repopulateFormFields(form);
            return false;
        }

        //Validate if Pitch Date if in future or current
        if (isDateInPast(form.getDate(), CommonUtils.getDateFormat())) {
            final String errorMsg = "Schedule pitch date should be current or in the future.";
            errors.add(field.getKey(), new ActionMessage(errorMsg, false));
            logger.debug(errorMsg);
            ScheduleFormPopulator.repopulateFormFields(form);
            return false;
        }
        
        // Stays null when no destination is given, and is passed to the license check as it is.
        Date pitchDate = null;
        
        //Only one pitch schedule per destination and day
        if ( form.getContextId()!=null && !form.getContextId().isEmpty() ) {
            final long contextId = Long.parseLong(form.getContextId());

            // get destination using destination id
            ICacheService<IContainer> containerCache = (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
            // The container is only read for its name in the error text; a cache miss gives a null
            // container, and a generic name is used instead.
            IContainer container = containerCache.get(contextId);
            
            try {
                pitchDate = CommonUtils.getDate(form.getDate());  
                // An empty schedule id means a new schedule and becomes 0, which makes any pitch
                // schedule found for that destination and day a conflict.
                final long scheduleId = (form.getScheduleId() != null && form.getScheduleId().trim().length()!=0) ? Long.parseLong(form.getScheduleId()) : 0L;
                // For an existing schedule, its own entry is skipped: editing schedule 7 with
                // search results [7] passes.
                if (schedulePresent(scheduleId, contextId, pitchDate)) {
                    final String errorMsg = (container != null ? container.getContainerName() : "The destination") + " already has pitch schedules for " + form.getDate() + ". Only one pitch schedule can be associated with a destination on" +
                                            " a particular day.";
                    errors.add(field.getKey(), new ActionMessage(errorMsg, false));
                    logger.debug(errorMsg);
                    ScheduleFormPopulator.repopulateFormFields(form);
                    return false;
                }                
            } catch(RuntimeException e) {
                logger.error("Error while checking existing pitch schedules: ", e);
                final String errorMsg = "Existing pitch schedules for " + form.getDate() + " could not be checked.";
                errors.add(field.getKey(), new ActionMessage(errorMsg, false));
                ScheduleFormPopulator.repopulateFormFields(form);
                return false;
            }
        }
        
        try {
            // Throws ValidationException for the first title not licensed on the pitch date; it
            // returns quietly for new schedules or schedules without titles.
            validateTitleLicense(form, pitchDate);
        } catch (ValidationException ve) {
            List<ValidationMessage> validationMessages = ve.getValidationMessages();
            for (ValidationMessage message : validationMessages) {
                final String key = message.getCode();
                // Each message code is used as a resource key, with its properties as the
                // replacement values for that key.
                final Object[] values = message.getProperties().toArray();
                final ActionMessage actionMessage = new ActionMessage(key, values);

                // These errors are filed under a fixed property name, not under the field key as
                // the failures above are.
                errors.add("Schedule Validation", actionMessage);                
            }
            ScheduleFormPopulator.repopulateFormFields(form);
            return false;            
        }
        ScheduleFormPopulator.repopulateFormFields(form);
        return true;
    }

    /**
     * Loads the stored schedule, swaps each of its titles for the complete title fetched by id,
     * then asks the rights manager whether each title is licensed on the pitch date. The first
     * failure is reported as a ValidationException carrying LICENSE_EXPIRES and that title's id.
     */
    private static void validateTitleLicense(ScheduleForm form, Date pitchDate) {
        
        // New schedules have no stored titles yet, so there is nothing to check.
        if ( form.getScheduleId()==null || form.getScheduleId().trim().length()==0 )
            return;
        
        final ServiceRegistry registry = ServiceRegistry.getDefault();      
        final ISchedulePersistenceService service = registry.lookup(ISchedulePersistenceService.class);
        final Schedule schedule = (DistributionSchedule) service.get(Long.parseLong(form.getScheduleId()));
        
        if (schedule.getTitles().isEmpty())
            return;
        
        final List<Long> titleIds = new ArrayList<Long>();
        for (Title t: schedule.getTitles()){
            titleIds.add(t.getId());
        }
        
        final ITitleService titleService = ServiceRegistry.getDefault().lookup(ITitleService.class);
        // The schedule's titles are replaced in place, matched by id; the inner loop breaks right
        // after changing the collection, so it never iterates on after a modification.
        final Collection<Title> completeTitles = titleService.getCompleteTitles(titleIds);
        for (Title t: completeTitles){
            for (Title st: schedule.getTitles()){
                if(st.getId().equals(t.getId())){
                    schedule.getTitles().remove(st);
                    schedule.getTitles().add(t);
                    break;
                }
            }
        }
        
        final IRightsManager rm = RightsManagerFactory.getRightsManager();
        
        for (Title title: schedule.getTitles()) {
            // Without a rights manager, no title is checked and the schedule passes.
            if ( rm!=null && !ScheduleStatistics.isLicensed(rm, title, pitchDate)  ) {
                List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
                List<String> ids = new ArrayList<String>();
                ids.add(title.getId().toString());
                // The failing title's id is carried as the message's only property.
                messages.add(new ValidationMessage(ScheduleValidationCode.LICENSE_EXPIRES.toString(), ids));
                throw new ValidationException("Title is not licensed", messages);
            }
        }

    }
    
    /**
     * True when another pitch schedule already exists for the destination on that date. For an
     * existing schedule, every result is compared with its own id: with results [own id,
     * other id] this returns true.
     */
    private static boolean schedulePresent(long scheduleId, long contextId, Date pitchDate) {
        final IScheduleSearchService searchService = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
        final Collection<DistributionSchedule> pitchSchedules = searchService.getPitchSchedulesByPitchDate(contextId, pitchDate);
        
        // A new schedule, with id 0, conflicts with any result.
        if (scheduleId==0 && pitchSchedules.size()>0) {
            return true;
        } else if (scheduleId!=0 && pitchSchedules.size()>0) {
            Iterator<DistributionSchedule> iter = pitchSchedules.iterator();
            while (iter.hasNext()) {
                if(iter.next().getId().longValue()!=scheduleId) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Parses strictly with the configured pattern, then also requires the trimmed input to be
     * exactly as long as the pattern string, because parse accepts text whose start alone matches.
     * Any exception, including one from a bad pattern, gives false.
     */
    private static boolean isValidDate(String date) {
        try {
            String format = CommonUtils.getDateFormat();
            SimpleDateFormat df = new SimpleDateFormat(format);
            df.setLenient(false);
            df.parse(date);
            if (date.trim().length() == format.length()) {
                return true;
            }
            return false;
        } catch (ParseException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        }
        
    }
    
    /**
     * Returns true after logging any parse failure, so an unreadable date is rejected as past.
     */
    private static boolean isDateInPast(String date, String format) {
        try {
            SimpleDateFormat timefomat = new SimpleDateFormat(format);
            timefomat.setLenient(false);
            Date d = timefomat.parse(date);
            
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(d);
            // Both sides are cut to midnight so that the comparison is by day only.
            dateCalendar = resetTime(dateCalendar);
            
            Calendar currCalendar = Calendar.getInstance();
            currCalendar.setTime(new Date());
            currCalendar = resetTime(currCalendar);
            
            return dateCalendar.before(currCalendar);
        } catch (ParseException e) {
            logger.error("Parsing error while determining if the date in current or in the future: ", e);
            return true;
        }
    }
    
    /**
     * Sets the calendar in place to midnight of its day, hour 0 in the AM half, and returns the
     * same instance.
     */
    private static Calendar resetTime(Calendar c) {
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.AM_PM, 0);
        return c;
    }
    
    /**
     * Requires a destination id on save and modify requests for non-planner forms; unlike the
     * pitch date check, it does not repopulate the form.
     */
    public static boolean validateDestination(final Object obj,
                                                  final ValidatorAction action,
                                                  final Field field,
                                                  final ActionMessages errors,
                                                  final Validator validator,
                                                  final HttpServletRequest request) {
        boolean isValid = true;
        if ( !(request.getRequestURI().endsWith("saveschedule.do") || request.getRequestURI().endsWith("modifyschedule.do")) ) {
            return true;
        }

        final ScheduleForm form = (ScheduleForm) obj;

        if ( form.getIsPlanner() ) {
            return true;
        }

        //Validate mandatory Destination
        if ( form.getContextId()==null || form.getContextId().isEmpty() ) {
            final String errorMsg = "Destination is required for a Distribution Schedule.";
            errors.add(field.getKey(), new ActionMessage(errorMsg, false));
            isValid = false;
        }
        return isValid;        
    }
}
