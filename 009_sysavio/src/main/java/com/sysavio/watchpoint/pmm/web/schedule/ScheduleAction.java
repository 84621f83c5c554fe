/*
 * Struts dispatch action for viewing, creating, saving, changing the status of and deleting
 * schedules, with the mapping choosing which method runs. Each handler reads ids and fields as
 * strings from ScheduleForm and loads or persists through the schedule persistence service. It
 * then either forwards to "default" to render, or redirects there with scheduleId and spec as
 * query parameters. The dropdown lists from ScheduleFormPopulator must be filled before the form
 * receives a schedule, because ScheduleForm.setSchedule matches the source partner against them.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;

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

public class ScheduleAction extends MappingDispatchAction {
	
	private static final Logger logger = Logger.getLogger(ScheduleAction.class);
	
	@SuppressWarnings("unchecked")
	private ISchedulePersistenceService service =  ServiceRegistry.getDefault().lookup(ISchedulePersistenceService.class);

	
	public ActionForward get(ActionMapping mapping, 
							  ActionForm actionform,
							  HttpServletRequest request,
							  HttpServletResponse response) throws Exception {

		ScheduleForm form = (ScheduleForm)actionform;	
		String id = form.getScheduleId();
		logger.debug("Schedule id " + id );
		// Long.parseLong throws NumberFormatException for a null, blank or non-numeric id, so the
		// request fails before any lookup.
		Schedule schedule = service.get(Long.parseLong(id));
	
		// Populates first, because setSchedule scans the source list to select the schedule's
		// source partner and selects none if the list is not yet set.
		ScheduleFormPopulator.populateScheduleForm(form);
		form.setSchedule(schedule);
		
			
		return mapping.findForward("default");
		
	}
	
	
	public ActionForward showCreatePage(ActionMapping mapping, 
		    ActionForm actionform,
		    HttpServletRequest request,
		    HttpServletResponse response) throws Exception {

		ScheduleForm form = (ScheduleForm) actionform;
		ScheduleFormPopulator.populateScheduleForm(form);
	
		return mapping.findForward("default");
	}
	
	public ActionForward save(ActionMapping mapping, 
							  ActionForm actionform,
							  HttpServletRequest request,
							  HttpServletResponse response) throws Exception {
		
		ScheduleForm form = (ScheduleForm)actionform;
		Schedule schedule = getSchedule(form);
		service.save(schedule);
		
		form.setScheduleId(schedule.getId().toString());
		
		// Redirecting rather than forwarding sends the browser to a fresh request that carries the
		// saved id and spec, so reloading the result page does not repeat the save.
		ActionRedirect redirect = new ActionRedirect(mapping.findForward("default"));
		
		redirect.addParameter("scheduleId",schedule.getId().toString());
		redirect.addParameter("spec", form.getSpec());
		
		return redirect;
	}
	
	public ActionForward changeStatus(ActionMapping mapping, 
			  ActionForm actionform,
			  HttpServletRequest request,
			  HttpServletResponse response) throws Exception {
	
		ScheduleForm form = (ScheduleForm)actionform;	
		String id = form.getScheduleId();
		logger.debug("Schedule id " + id );
		Schedule schedule = service.get(Long.parseLong(id));
		if ( (Object) schedule instanceof Planner ) {
			throw new RuntimeException("Cannot change status of planner " + schedule);
		}
		
		
		ScheduleStatus status = schedule.getStatus();
        
		// NEW or READY becomes APPROVED, and any other status, including APPROVED, goes back to
		// NEW. So a READY schedule is approved, and a second call returns it to NEW.
		if ( status == ScheduleStatus.NEW || status == ScheduleStatus.READY ) {          
            schedule.setStatus(ScheduleStatus.APPROVED);
        }
        else {
            schedule.setStatus(ScheduleStatus.NEW);
        }
		
		service.save(schedule);
		
		ActionRedirect redirect = new ActionRedirect(mapping.findForward("default"));
		
		redirect.addParameter("scheduleId",schedule.getId().toString());
		redirect.addParameter("spec", form.getSpec());
				
		return redirect;
		
		}
	
	
	public ActionForward delete(ActionMapping mapping, 
			  ActionForm actionform,
			  HttpServletRequest request,
			  HttpServletResponse response) throws Exception {
		
		ScheduleForm form = (ScheduleForm)actionform;	
		String id = form.getScheduleId();
		logger.debug("Schedule id " + id );
		Schedule schedule = service.get(Long.parseLong(id));
	
		service.delete(schedule);
			
		ActionRedirect redirect = new ActionRedirect(mapping.findForward("default"));
	
		// Unlike save and changeStatus, no scheduleId is added, because the schedule has just been
		// deleted.
		redirect.addParameter("spec",form.getSpec());
			
		return redirect;
	
	}
	
	/**
	 * Builds the DistributionSchedule to save. A blank schedule id creates a new one; otherwise
	 * the stored one is loaded and its date, context and source partner are overwritten.
	 */
	private Schedule getSchedule(ScheduleForm form) throws Exception{
		Long sourcePartnerId = null;
		String tmp = form.getSourcePartnerId();
		// The source partner is optional: null or empty text leaves it null, while non-numeric
		// text throws NumberFormatException.
		if ( tmp != null && tmp.length() > 0 ) {
			sourcePartnerId = Long.parseLong(tmp);
		}
		// The context id is required, and Long.parseLong rejects null or empty text.
		Long contextId = Long.parseLong(form.getContextId());
		
		String format = CommonUtils.getApplicationUIResourceBundle().getString("dateFormat");
		// The pattern comes from the UI resource bundle key "dateFormat". Text that does not match
		// it makes parse throw ParseException, which propagates out of the action.
		Date date  = new SimpleDateFormat(format).parse(form.getDate());
		
		 DistributionSchedule schedule = null;
		 if (form.getScheduleId() == null || !(form.getScheduleId().trim().length()>0)) {
			 schedule = new DistributionSchedule( sourcePartnerId, contextId, date);
		 }else{
			 schedule = (DistributionSchedule)service.get(Long.parseLong(form.getScheduleId()));
			 schedule.setDate(date);
			 schedule.setContextID(contextId);
			 schedule.setSourcePartnerID(sourcePartnerId);
		 }
		
		
		
		return schedule;
	}
}
