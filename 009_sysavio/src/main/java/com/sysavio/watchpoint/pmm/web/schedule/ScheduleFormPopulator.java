/*
 * Static helpers that fill ScheduleForm's partner dropdowns from search data providers. They also
 * rebuild a submitted form's schedule for redisplay while keeping the date and source that the
 * user entered. Both public methods fill the lists before any setSchedule call, so the source
 * partner can be matched.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.web.title.search.PitchDestinationDataProvider;
import com.sysavio.watchpoint.pmm.web.title.search.PlannerSourceDataProvider;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.web.page.ISearchFieldDataProvider;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * ScheduleFormPopulator abstracts out common operations across Schedule action classes 
 * for populating Schedule Form with dates and dropdown lists 
 */

public class ScheduleFormPopulator {
	private static final Logger logger = Logger.getLogger(ScheduleFormPopulator.class);
	
	public static void populateScheduleForm(ScheduleForm form) {
		
		form.setSources(getSources());
		form.setDestinations(getDestinations());

	}
	
	/**
	 * Saves the user's date and source before setSchedule overwrites them, then writes them back.
	 * With a schedule id, the stored schedule is reloaded. Otherwise an unsaved
	 * DistributionSchedule is assembled from the form fields.
	 */
	public static void repopulateFormFields(ScheduleForm scheduleForm) {
		populateScheduleForm(scheduleForm);
		String userDate = scheduleForm.getDate();
		String userSourcePartnerId = scheduleForm.getSourcePartnerId();
		
		if (scheduleForm.getScheduleId() != null && scheduleForm.getScheduleId().trim().length() > 0) {
			@SuppressWarnings("unchecked")
			ISchedulePersistenceService service = ServiceRegistry.getDefault().lookup(ISchedulePersistenceService.class);
			Schedule schedule = service.get(Long.parseLong(scheduleForm.getScheduleId()));
			scheduleForm.setSchedule(schedule);
			scheduleForm.setSourcePartnerId(userSourcePartnerId);
			scheduleForm.setDate(userDate);
		}else{
			DistributionSchedule s = new DistributionSchedule();
			
			if (scheduleForm.getSourcePartnerId() != null && scheduleForm.getSourcePartnerId().trim().length() > 0) {
			s.setSourcePartnerID(Long.parseLong(scheduleForm.getSourcePartnerId()));
			
			}
			// A date that the helper cannot read raises a RuntimeException. In that case the draft
			// stays undated and a warning is logged, so the page still renders.
			try {
				s.setDate(CommonUtils.getDate(userDate));
			} catch (RuntimeException e) {
				logger.warn("Not setting schedule's pitch date because of error: " + e);
			}
			// Attaches the draft only when a context id exists, because setSchedule reads a
			// DistributionSchedule's context id without a null check. Without one, the form keeps
			// whatever schedule it held before.
			if (scheduleForm.getContextId() != null && !scheduleForm.getContextId().isEmpty()) {
				s.setContextID(Long.parseLong(scheduleForm.getContextId()));
				scheduleForm.setSchedule(s);
			}
			scheduleForm.setDate(userDate);
		}
	}
	
	/**
	 * Each provider entry's key is parsed as the partner id and its value used as the name, so a
	 * non-numeric key throws NumberFormatException. The list follows the provider map's iteration
	 * order.
	 */
	private static Collection<PartnerBean> getDestinations() {
		Collection<PartnerBean> destinations = new ArrayList<PartnerBean>();
		ISearchFieldDataProvider dataprovider = new PitchDestinationDataProvider();
		Map<String, String> data = dataprovider.getData();
		for (String key : data.keySet()) {
			destinations.add(new PartnerBean(Long.valueOf(key), data.get(key)));
		}
		return destinations;
	}
	
	private static Collection<PartnerBean> getSources() 
	{
		Collection<PartnerBean> sources = new ArrayList<PartnerBean>();
		ISearchFieldDataProvider dataprovider = new PlannerSourceDataProvider();
		Map<String, String> data = dataprovider.getData();
		for (String key : data.keySet()) {
			sources.add(new PartnerBean(Long.valueOf(key), data.get(key)));
		}
		return sources;
	}

}
