/*
 * Struts handlers that show, create, save, toggle the status of, and delete a single schedule.
 * Struts picks the handler method from the mapping, and each handler casts the form to
 * ScheduleForm. The get and showCreatePage handlers fill the partner lists with
 * ScheduleFormPopulator and render the "default" forward. The save, changeStatus and delete
 * handlers write through the persistence service and then redirect to "default". For save and
 * changeStatus, the redirect carries scheduleId so the follow-up request shows the stored
 * schedule. The service is looked up in the ServiceRegistry once per action instance, and all
 * handlers share it.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionRedirect;
import org.apache.struts.actions.MappingDispatchAction;

@SuppressWarnings("unchecked")
public class ScheduleAction extends MappingDispatchAction {
    private static final Logger logger = Logger.getLogger(ScheduleAction.class);
    private ISchedulePersistenceService service = ServiceRegistry.getDefault()
            .lookup(ISchedulePersistenceService.class);

    public ActionForward get(ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ScheduleForm form = ScheduleForm.class.cast(actionform);
        String id = form.getScheduleId();
        logger.debug("Schedule id " + id);
        // Long.parseLong throws NumberFormatException when the id is null, empty or not numeric,
        // so this handler needs a scheduleId in the request.
        Schedule schedule = service.get(Long.parseLong(id));
        // Must run before setSchedule, because setSchedule picks the selected source out of the
        // sources collection; in the other order no source would be selected.
        ScheduleFormPopulator.populateScheduleForm(form);
        form.setSchedule(schedule);

        return mapping.findForward("default");
    }

    public ActionForward showCreatePage(ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ScheduleForm form = ScheduleForm.class.cast(actionform);
        ScheduleFormPopulator.populateScheduleForm(form);

        return mapping.findForward("default");
    }

    public ActionForward save(ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ScheduleForm form = ScheduleForm.class.cast(actionform);

        // Builds a new DistributionSchedule, or updates the stored one when the form has a
        // scheduleId, from the raw form strings.
        Schedule schedule = getSchedule(form);
        service.save(schedule);

        // Relies on service.save having given a newly created schedule its id; the same id is then
        // sent as the redirect parameter.
        form.setScheduleId(schedule.getId().toString());

        ActionRedirect redirect = new ActionRedirect(mapping.findForward("default"));
        redirect.addParameter("scheduleId", schedule.getId().toString());
        return redirect;
    }

    public ActionForward changeStatus(ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ScheduleForm form = ScheduleForm.class.cast(actionform);
        String id = form.getScheduleId();
        logger.debug("Schedule id " + id);
        Schedule schedule = service.get(Long.parseLong(id));
        // Planners are rejected outright, so only non-planner schedules such as pitches reach the
        // status toggle below.
        if (schedule instanceof Planner) {
            throw new RuntimeException("Cannot change status of planner " + schedule);
        }
        ScheduleStatus status = schedule.getStatus();
        // The status acts as a toggle: NEW or READY becomes APPROVED, and every other status, for
        // example APPROVED, goes back to NEW.
        if (status == ScheduleStatus.NEW || status == ScheduleStatus.READY) {
            schedule.setStatus(ScheduleStatus.APPROVED);
        }
        else {
            schedule.setStatus(ScheduleStatus.NEW);
        }
        service.save(schedule);
        ActionRedirect redirect = new ActionRedirect(mapping.findForward("default"));
        redirect.addParameter("scheduleId", schedule.getId().toString());
        return redirect;
    }
    
    public ActionForward delete(ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ScheduleForm form = ScheduleForm.class.cast(actionform);
        String id = form.getScheduleId();
        logger.debug("Schedule id " + id);
        Schedule schedule = service.get(Long.parseLong(id));
        
        service.delete(schedule);
        
        // After deletion the redirect carries no scheduleId, since the schedule no longer exists.
        ActionRedirect redirect = new ActionRedirect(mapping.findForward("default"));
        return redirect;
    }

    /**
     * The source partner is optional, and null or empty input gives a null id. The context id and
     * date are required: a missing context id throws NumberFormatException, and a date that
     * doesn't match the pattern throws ParseException.
     */
    private Schedule getSchedule(ScheduleForm form) throws Exception {
        Long sourcePartnerId = null;
        String tmp = form.getSourcePartnerId();
        if (tmp != null && tmp.length() > 0) {
            sourcePartnerId = Long.parseLong(tmp);
        }
        Long contextId = Long.parseLong(form.getContextId());
        // The date pattern comes from the "dateFormat" key of the UI resource bundle, so it must
        // match what CommonUtils.formatDate produces for the form.
        String format = CommonUtils.getApplicationUIResourceBundle().getString("dateFormat");
        Date date = new SimpleDateFormat(format).parse(form.getDate());
        DistributionSchedule schedule = null;
        // Trimming makes a blank id such as " " count as a new schedule rather than a lookup.
        if (form.getScheduleId() != null && form.getScheduleId().trim().length() > 0) {
            // An existing schedule is assumed to be a DistributionSchedule; only its pitch date,
            // context and source partner are overwritten, and all other stored fields are kept.
            schedule = (DistributionSchedule) service.get(Long.parseLong(form.getScheduleId()));
            schedule.setPitchDate(date);
            schedule.setContextID(contextId);
            schedule.setSourcePartnerID(sourcePartnerId);
        }
        else {
            schedule = new DistributionSchedule(sourcePartnerId, contextId, date);            
        }
        return schedule;
    }
}
