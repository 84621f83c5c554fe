/*
 * Struts form bean that carries a schedule page's state: the string fields posted by the browser,
 * the loaded Schedule, the partner dropdown lists, the title table and the statistics. setSchedule
 * is the hub. Given a loaded schedule, it copies the source partner, context id, date and title
 * count into the string fields and resolves the source and destination PartnerBeans. Callers must
 * therefore fill sources first, and any values typed in earlier are overwritten. Table setup reads
 * spec, so spec has to be set before setTableId.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.web.title.TitleProgressBean;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.web.formbeans.PaginationAndSortingForm;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.table.TableConfig;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ScheduleForm extends PaginationAndSortingForm {
	
	private Schedule schedule;
	private String scheduleId;	
	private ScheduleStatistics statistics;
	private String contextId;
	private String date;
	private String sourcePartnerId;
	/**
	 * Dropdown options filled by ScheduleFormPopulator; setSchedule searches sources to select the
	 * current source partner.
	 */
	private Collection<PartnerBean> sources;
	private Collection<PartnerBean> destinations;
	
	private PartnerBean source;
	private PartnerBean destination;
	private Table table;
	private String[] selectedTitles;
	private String status;		
	private String spec;
	/**
	 * Captured when setSchedule runs, whereas getNumberOfTitles counts the schedule's titles again
	 * on every call.
	 */
	private int scheduleTitleCount;
	private Collection<TitleProgressBean> titleProgressBeans;
	
	private static final long serialVersionUID = -8393735592997672089L;
	/**
	 * Name under which the container cache is registered in the service registry.
	 */
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

	public Schedule getSchedule() {
		return schedule;
	}

	public void setSchedule(Schedule schedule) {
		// Requires a non-null schedule, because its source partner id and titles are read without
		// a check.
		this.schedule = schedule;
		Long id = schedule.getSourcePartnerID();
		this.scheduleTitleCount = schedule.getTitles().size();
		
		// A null source partner leaves sourcePartnerId and source as they were. If several
		// partners share the id, the last match wins, and when sources is null no source is
		// selected.
		if ( id != null ) {
			setSourcePartnerId(id.toString());
			if ( sources != null ) {
				for ( PartnerBean partner: sources ) {
					if ( id.equals(partner.getId())) {
						this.source = partner;
					}
				}
			}
		}
		
		if ( schedule instanceof DistributionSchedule ) {
			DistributionSchedule d = DistributionSchedule.class.cast(schedule);
			setContextId(d.getContextID().toString());
			setDate(CommonUtils.formatDate(d.getDate()));
			@SuppressWarnings("unchecked")
			ICacheService<IContainer> containerCache = 
				(ICacheService<IContainer>)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
			// Resolves the destination through the container cache by context id. The container's
			// id and name, plus the context id, make up the PartnerBean shown as the destination.
			IContainer container = containerCache.get(d.getContextID());
			PartnerBean destPartner = new PartnerBean(Long.valueOf(container.getContainerId()), container.getContainerName(), d.getContextID());
			this.destination = destPartner;
		}
		else if ( (Object) schedule instanceof Planner ) {
			// A planner's arrival date becomes the form date. Context id and destination are left
			// untouched.
			Planner planner = Planner.class.cast(schedule);
			setDate(CommonUtils.formatDate(planner.getArrivalDate()));
		}
	}

	public String getScheduleId() {
		return scheduleId;
	}
	
	public void setScheduleId(String id) {
		scheduleId = id;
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
		// Both this flag and getIsDistributionSchedule are false while no schedule is set, since
		// instanceof on null is false.
		return (Object) this.schedule instanceof Planner;
	}
	
	public boolean getIsDistributionSchedule() {
		return this.schedule instanceof DistributionSchedule;
	}

	public Collection<TitleProgressBean> getTitles() {
		return titleProgressBeans;
	}

	public void setTitles(Collection<TitleProgressBean> titleProgressBeans ) {
		this.titleProgressBeans = titleProgressBeans;
	}
	
	public int getNumberOfTitles() {
		// Needs a schedule to be set, unlike scheduleTitleCount, which keeps its last value.
		return this.schedule.getTitles().size();
	}

	@Override
	public Table getTable() {		
		return table;
	}

	protected void setTable(String tableId,File configFile) {
		// Passes the current spec to TableConfig as "specificationName"; a null spec goes into the
		// map as it is.
		Map<String,String> properties = new HashMap<String,String>();
		properties.put("specificationName", getSpec());
		this.table = TableConfig.getInstance().getTable(tableId,configFile,properties);
		
	}

	public void setTableId(String tableId,File configFile) {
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

	public int getScheduleTitleCount() {
		return scheduleTitleCount;
	}

	public void setScheduleTitleCount(int scheduleTitleCount) {
		this.scheduleTitleCount = scheduleTitleCount;
	}

	
}
