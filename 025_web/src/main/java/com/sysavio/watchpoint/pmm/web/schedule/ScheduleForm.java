/*
 * Struts form bean that carries one schedule between the schedule actions and the view. It holds
 * the raw posted strings (scheduleId, contextId, date, sourcePartnerId), the partner choice lists,
 * the selected source and destination, and the table settings. setSchedule derives the display
 * fields from the schedule, and it depends on sources having been filled first. getTitles builds
 * one progress bean per title; for a pitch it also pulls in the progress of the latest earlier
 * planner, and it flags titles named in the schedule's notification.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.schedule.notify.INotificationGenerator;
import com.sysavio.watchpoint.pmm.schedule.notify.Notification;
import com.sysavio.watchpoint.pmm.schedule.notify.NotificationGeneratorFactory;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.web.title.TitleProgressBean;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.web.formbeans.PaginationAndSortingForm;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.table.TableConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked"})
public class ScheduleForm extends PaginationAndSortingForm {
    // The loaded or newly built entity; most getters below dereference it, so they must only be
    // called after setSchedule.
    private Schedule schedule;
    private String scheduleId;
    
    private ScheduleStatistics statistics;
    
    // Raw request strings; ScheduleAction parses these into ids and a date when saving.
    private String contextId;
    private String date;
    private String sourcePartnerId;
    // Filled by ScheduleFormPopulator; the source of a schedule or planner is resolved by id
    // against this list.
    private Collection<PartnerBean> sources;

    private Collection<PartnerBean> destinations;        
    private PartnerBean source;
    private PartnerBean destination;
    
    private Table table;
    private String[] selectedTitles;
    
    private String status;
    
    // Passed as "specificationName" when the table is built, so it must be set before setTable.
    private String spec;
    
    private static final long serialVersionUID = -8393735592997672089L;    
    // Registry name of the cache that maps a context id to its container.
    private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
    
    public Schedule getSchedule() {
        return schedule;
    }
    
    // The schedule must be non-null. When it has no source partner id, sourcePartnerId and source
    // keep their previous values. The loop has no break, so if two partners share the id the last
    // one wins.
    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
        Long id = schedule.getSourcePartnerID();
        if (id != null) {
            // select the source partner matching the schedule's source partner id
            setSourcePartnerId(id.toString());
            if (sources != null) {
                for (PartnerBean partner : sources) {
                    if (id.equals(partner.getId())) {
                        source = partner;
                    }
                }
            }
        }
        
        // For a distribution schedule the context id must be set: it fills contextId and is the
        // key for the container cache, and the destination is built from the cached container
        // rather than picked from the destinations list.
        if (schedule instanceof DistributionSchedule) {
            DistributionSchedule d = DistributionSchedule.class.cast(schedule);
            setContextId(d.getContextID().toString());
            setDate(CommonUtils.formatDate(d.getPitchDate()));
            ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault()
                    .lookup(CONTAINER_CACHE_SERVICE_NAME);
            IContainer container = containerCache.get(d.getContextID());
            PartnerBean destPartner = new PartnerBean(Long.valueOf(container.getContainerId()),
                    container.getContainerName(), d.getContextID());
            destination = destPartner;
        }
        else if (schedule instanceof Planner) {
            Planner planner = Planner.class.cast(schedule);
            // A planner shows its arrival date in the date field instead of a pitch date.
            setDate(CommonUtils.formatDate(planner.getArrivalDate()));
        }
        
    }
    
    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String id) {
        this.scheduleId = id;
    }
     
    public ScheduleStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(ScheduleStatistics statistics) {
        this.statistics = statistics;
    }

    public String getContextId() {
        return contextId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String pitchDate) {
        this.date = pitchDate;
    }

    public String getSourcePartnerId() {
        return sourcePartnerId;
    }
    
    public void setSourcePartnerId(String sourcePartnerId) {
        this.sourcePartnerId = sourcePartnerId;
    }
    
    public Collection<PartnerBean> getSources() {
        return sources;
    }
    
    public void setSources(Collection<PartnerBean> sources) {
        this.sources = sources;
    }
    
    public Collection<PartnerBean> getDestinations() {
        return destinations;
    }
    
    public void setDestinations(Collection<PartnerBean> destinations) {
        this.destinations = destinations;
    }
    
    public PartnerBean getSource() {
        return source;
    }

    public void setSource(PartnerBean source) {
        this.source = source;
    }

    public PartnerBean getDestination() {
        return destination;
    }

    public void setDestination(PartnerBean destination) {
        this.destination = destination;
    }

    public boolean getIsPlanner() {
        return schedule instanceof Planner;
    }

    public boolean getIsDistributionSchedule() {
        return (schedule instanceof DistributionSchedule); 
    }
    
    // Recomputed on every call, with a notification generator and a title service lookup each
    // time. The list is sorted at the end, which relies on TitleProgressBean being Comparable.
    public Collection<TitleProgressBean> getTitles() {
        NotificationGeneratorFactory factory = NotificationGeneratorFactory.newInstance();
        Collection<TitleProgressBean> list = new ArrayList<TitleProgressBean>();
        INotificationGenerator generator = factory.newGenerator(schedule);
        Notification notification = generator.getNotification(schedule);
        for (Title title : schedule.getTitles()) {
            
            Schedule planner = null;
            // for pitch get progress item's for last planner as well as for current pitch
            Collection<ProgressItem> items = null;
            // Only pitches look up a planner, so planner stays null for every other type and no
            // planner is attached below.
            if (schedule.getType() == TitleListType.PITCH) {
                planner = findPlanner(title);
                items = getProgressItemsForPitch(title, planner);
            }
            else {
                items = schedule.getProgressItems(title);
            }
   
            ITitleService service = ServiceRegistry.getDefault().lookup(ITitleService.class);
            Collection<Field> titleFields = service.getAllDecendantFields(title.getId());
            TitleProgressBean progress = new TitleProgressBean(title, items);
            progress.setTitleFields(titleFields);
            if (planner != null) {
                Long partnerId = planner.getSourcePartnerID();
                PartnerBean plannerSource = null;
                if (sources != null) {
                    for (PartnerBean partner : sources) {
                        // A planner with no source partner id matches no source.
                        if (partnerId != null && partnerId.equals(partner.getId())) {
                            plannerSource = partner;
                        }
                    }
                }
                
                progress.addPlanner(planner, plannerSource);
            }
            // A title gets the alert flag when the schedule's notification lists a title equal to
            // it.
            if (notification != null) {
                for (Title t : notification.getTitles()) {
                    if (t.equals(title)) {
                        progress.setHasAlert(true);
                    }
                }
            }
            list.add(progress);
        }
        Collections.sort((List)list);
        return list;
    }
    
    // Returns the planner with the latest date that is not after this schedule's date, or null if
    // there is none. For example, with planners on days 5 and 12 and a pitch on day 10, day 12 is
    // skipped and day 5 is chosen. A planner on the same day as the pitch is kept, and on equal
    // dates the first one met stays. Every asset list of the title is cast to Schedule.
    private Schedule findPlanner(Title title) {
        Schedule planner = null;
        for (IAssetList assetlist : title.getTitlelists()) {
            Schedule schedule = Schedule.class.cast(assetlist);
          if (schedule.getType() == TitleListType.PLANNER) {
              if (schedule.getDate().after(this.schedule.getDate())) {
                  // skip schedule's that are assigned after current pitch
                  continue;
              }
              if (planner == null || planner.getDate().before(schedule.getDate())) {
                  planner = schedule;
              }
          }
        }
        return planner;
    }

    // For example, items for the planner come first, then items with no asset list, then items for
    // this pitch; items that belong to any other schedule are left out.
    private Collection<ProgressItem> getProgressItemsForPitch(Title title, Schedule planner) {
        Collection<ProgressItem> progressItems = new ArrayList<ProgressItem>();
        // first go through progressItems for planner, and than go through progress items
        // without a schedule and for current schedule
        if (planner != null) {
            for (ProgressItem progressItem : title.getProgressItems()) {
                if (planner.getId().equals(progressItem.getAssetListId())) {
                    progressItems.add(progressItem);
                }
            }
        }
        
        for (ProgressItem progressItem : title.getProgressItems()) {
            Long assetListId = progressItem.getAssetListId();
            if (assetListId == null || schedule.getId().equals(assetListId)) {
                progressItems.add(progressItem);
            }
        }
        
        return progressItems;
    }
    
    // Counts the titles directly on the schedule, so unlike getTitles it does no service calls.
    public int getNumberOfTitles() {
        return schedule.getTitles().size();
    }
    
    public Table getTable() {
        return table;
    }
    
    // Builds the table from its config file, with the current spec as the "specificationName"
    // property.
    protected void setTable(String tableId, File configFile) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("specificationName", getSpec());
        table = TableConfig.getInstance().getTable(tableId, configFile, properties);
    }

    public void setTableId(String tableId, File configFile) {
        setTable(tableId, configFile);
    }

    public String[] getSelectedTitles() {
        return selectedTitles;
    }
    
    public void setSelectedTitles(String[] selectedTitles) {
        this.selectedTitles = selectedTitles;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }    
}
