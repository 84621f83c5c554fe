/*
 * Static helpers that prepare a ScheduleForm for display. populateScheduleForm fills the source
 * and destination partner lists from the planner-source and pitch-destination data providers.
 * repopulateFormFields is for showing the form again after user input: it reloads the stored
 * schedule, or builds an unsaved DistributionSchedule, then puts the user's typed date and source
 * back over the values that setSchedule derived.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.web.title.search.PitchDestinationDataProvider;
import com.sysavio.watchpoint.pmm.web.title.search.PlannerSourceDataProvider;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.web.page.ISearchFieldDataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

public class ScheduleFormPopulator {
    private static final Logger logger = Logger.getLogger(ScheduleFormPopulator.class);
    
    public static void populateScheduleForm(ScheduleForm form) {
        form.setSources(getSources());
        form.setDestinations(getDestinations());
    }
    
    public static void repopulateFormFields(ScheduleForm scheduleForm) {
     // populate sources and destinations in UI
        ScheduleFormPopulator.populateScheduleForm(scheduleForm);

        // Captured before setSchedule, because setSchedule overwrites the date and, when the
        // schedule has a source, sourcePartnerId.
        String userDate = scheduleForm.getDate(); 
        String userSourcePartnerId = scheduleForm.getSourcePartnerId();

        // the userDate, sourcePart Id set in the UI should be source of truth, so we should allow the
        //      UI values for these fields to override whatever exists in the DB for this object
        if (scheduleForm.getScheduleId() != null && scheduleForm.getScheduleId().trim().length() > 0) {
            ISchedulePersistenceService service = ServiceRegistry.getDefault()
            .lookup(ISchedulePersistenceService.class);
            Schedule schedule = service.get(Long.parseLong(scheduleForm.getScheduleId()));
            // Only date and source are restored afterwards; for a distribution schedule the
            // context id shown is the stored one, not the one the user posted.
            scheduleForm.setSchedule(schedule);
            
            scheduleForm.setSourcePartnerId(userSourcePartnerId);
            scheduleForm.setDate(userDate);
            
        } else {
            DistributionSchedule s = new DistributionSchedule();
            if ((scheduleForm.getSourcePartnerId() != null) && (scheduleForm.getSourcePartnerId().trim().length() > 0)) {
                        s.setSourcePartnerID(Long.parseLong(scheduleForm.getSourcePartnerId()));
            }
            // A new schedule needs a context id; a null or blank value throws
            // NumberFormatException here.
            s.setContextID(Long.parseLong(scheduleForm.getContextId()));
            
        // if the pitch date cannot be resolved here, only fill in the form with the user's
        //    text-based entry and let the form processor further down catch the problem
            try {
                s.setPitchDate(CommonUtils.getDate(userDate));

            } catch (RuntimeException e) {
                logger.warn("Not setting schedule's pitch date because of error: "+e);
            }
            scheduleForm.setSchedule(s);
            // Set after setSchedule so the user's raw text replaces the formatted pitch date, even
            // when that date could not be parsed.
            scheduleForm.setDate(userDate);
        }        
    }
    
    private static Collection<PartnerBean> getDestinations() {
        Collection<PartnerBean> destinations = new ArrayList<PartnerBean>();
        ISearchFieldDataProvider dataprovider = new PitchDestinationDataProvider();
        Map<String, String> data = dataprovider.getData();
        // Every map key must parse as a Long or Long.valueOf throws. Partners are added in the
        // map's iteration order.
        for (String key : data.keySet()) {
            destinations.add(new PartnerBean(Long.valueOf(key), data.get(key)));
        }
        return destinations;
    }
    
    private static Collection<PartnerBean> getSources() {
        Collection<PartnerBean> sources = new ArrayList<PartnerBean>();
        ISearchFieldDataProvider dataprovider = new PlannerSourceDataProvider();
        Map<String, String> data = dataprovider.getData();
        for (String key : data.keySet()) {
            sources.add(new PartnerBean(Long.valueOf(key), data.get(key)));
        }
        return sources;
    }    
    
}
