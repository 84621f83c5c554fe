/*
 * Struts dispatch action that shows, edits and exports the titles of one schedule, whose id comes
 * from the form. The basic and activity views load the schedule, swap its titles for complete ones
 * from the title service, and build sorted progress beans with alerts and planner sources. Pitch
 * schedules also take progress from the latest planner on or before their date. The views then add
 * statistics from earlier schedules and pick a table id. deleteTitles removes the selected titles,
 * saves and redirects, while export fills partner fields and title metadata, marshals to XML and
 * streams it as a download.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.entities.bind.Marshaller;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;
import com.sysavio.watchpoint.pmm.schedule.notify.IScheduleNotifier;
import com.sysavio.watchpoint.pmm.schedule.notify.Notification;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;
import com.sysavio.watchpoint.pmm.web.title.TitleProgressBean;
import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionRedirect;
import org.apache.struts.actions.MappingDispatchAction;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScheduleTitlesAction extends MappingDispatchAction {
	
	/** Schedule service */
	private ISchedulePersistenceService service =
														ServiceRegistry.getDefault().lookup(ISchedulePersistenceService.class);
	private IScheduleSearchService searchService =
		ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);

	/** Title service */
	private ITitleService titleService = ServiceRegistry.getDefault()
			.lookup(ITitleService.class);

		/**
		 * The table ids choose the column layout in the table config file: the basic view uses
		 * TABLE_ID, and the activity view uses the planner or activity id by schedule type.
		 */
		private static final String TABLE_ID = "scheduletitles";
		private static final String ACTIVITY_TABLE_ID = "scheduleactivity";
		private static final String PLANNER_TABLE_ID = "planneractivity";
		private static final Logger logger = Logger.getLogger(ScheduleTitlesAction.class);
		
		/**
		 * Pattern for the date part of the export file name.
		 */
		private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Display the titles in a given schedule
	 * 
	 *  @throws Exception 
	 */
	public ActionForward getBasicView(ActionMapping mapping, ActionForm actionForm, 
				HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		ScheduleForm form = (ScheduleForm) actionForm;

		String id = form.getScheduleId();
		// Long.parseLong throws NumberFormatException when the form's schedule id is missing or
		// not numeric.
		Schedule schedule = service.get(Long.parseLong(id));
		logger.debug("Schedule " + schedule);
		
		ScheduleFormPopulator.populateScheduleForm(form);
		
		form.setSchedule(schedule);
		// Must run before the beans are built, because prepareTitleProgressBean reads each title's
		// asset fields, which only the complete titles carry.
		setTitles(schedule);
		
		Collection<TitleProgressBean> bean = prepareTitleProgressBean(schedule, form.getSources());
		
		form.setTitles(bean);
		form.setStatistics(getScheduleStatistics(schedule));
		form.setTableId(TABLE_ID, PMMTableConfigHelper.getTableConfigFile());
		return mapping.findForward("default");
	}
	
	private Collection<TitleProgressBean> prepareTitleProgressBean(Schedule schedule, Collection<PartnerBean> sources) {
		Collection<TitleProgressBean> list = new ArrayList<TitleProgressBean>();
		
		IScheduleNotifier notifier =
										ServiceRegistry.getDefault().lookup(IScheduleNotifier.class);
		// A null notification means no title in this schedule gets an alert flag.
		Notification notification = notifier.getNotification(schedule);
		
		for(Title title : schedule.getTitles()){
			Schedule planner = null;
			Collection<ProgressItem> items = null;
			// For pitch schedules, progress combines the matching planner's items with this
			// schedule's items; other types take the schedule's own items.
			if (schedule.getType() == TitleListType.PITCH) {
				planner = findPlanner(title, schedule.getDate());
				items = getProgressItemsForPitch(title, planner, schedule);
			}
			else {
				items = schedule.getProgressItems(title);
			}
			TitleProgressBean progress = new TitleProgressBean(title, items);
			progress.setTitleFields(title.getAsset().getAllDescendantAssetFields());
			if (planner != null) {
				Long partnerId = planner.getSourcePartnerID();
				PartnerBean plannerSource = null;
				if (sources !=null) {
					for (PartnerBean partner : sources) {
						// A planner with no source partner matches no source; when ids repeat in
						// sources, the last match wins.
						if (partnerId != null && partnerId.equals(partner.getId())) {
							plannerSource = partner;
						}
					}
				}
				// plannerSource stays null when sources is null or no source id matches the
				// planner's partner.
				progress.addPlanner(planner, plannerSource);
			}
			if (notification != null) {
				for(Title t : notification.getTitles()){
					// The loop does not break after a match; later matches only set the same flag
					// again.
					if (t.equals(title)) {
						progress.setHasAlert(true);
					}
				}
			}
			list.add(progress);
		}
		// The cast holds because list is an ArrayList; the order comes from TitleProgressBean's
		// natural ordering.
		Collections.sort((List<TitleProgressBean>)list);
		return list;
	}
	
	/**
	 * Picks the PLANNER-type list with the latest date not after scheduleDate, or null if there is
	 * none. For planners dated the 1st, 10th and 20th and a schedule on the 15th, the 10th wins.
	 * Because the date test uses strict before, a tie keeps the first one seen. An asset list that
	 * is not a Schedule makes the cast throw ClassCastException.
	 */
	private Schedule findPlanner(Title title, Date scheduleDate) {
		Schedule planner = null;
		for (IAssetList assetList : title.getTitlelists()) { 
			Schedule schedule = Schedule.class.cast(assetList);
			if (schedule.getType() == TitleListType.PLANNER &&
				!schedule.getDate().after(scheduleDate) &&
				(planner == null || planner.getDate().before(schedule.getDate()))) { 
				planner = schedule;
			}
		}
		return planner;
	}

	/**
	 * Planner items come first in the result, then items tied to this schedule or to no list, each
	 * kept in title order.
	 */
	private Collection<ProgressItem> getProgressItemsForPitch(Title title, Schedule planner, Schedule schedule) {
		Collection<ProgressItem> progressItems = new ArrayList<ProgressItem>();
		// Add progress for Planner...
		if (planner != null) {
			for (ProgressItem progressItem : title.getProgressItems()) {
				if (planner.getId().equals(progressItem.getAssetListId())) {
					progressItems.add(progressItem);
				}
			}
		}
		// Add progress for this schedule and progress items without a list id
		for (ProgressItem progressItem : title.getProgressItems()) {
			Long assetListId = progressItem.getAssetListId();
			if ((assetListId == null) ||
				(schedule.getId().equals(assetListId))){
				progressItems.add(progressItem);
			}
		}
		return progressItems;
	}
	
	/**
	 * Display the titles in a given schedule and their preparation states - that is, including schedules to which the
	 * title is assigned.
	 * 
	 * @throws Exception 
	 */
	public ActionForward getActivityView(ActionMapping mapping, ActionForm actionForm, 
				HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		ScheduleForm form = (ScheduleForm) actionForm;

		String id = form.getScheduleId();
		Schedule schedule = service.get(Long.parseLong(id));
		logger.debug("Schedule " + schedule);
		
		ScheduleFormPopulator.populateScheduleForm(form);
		
		form.setSchedule(schedule);
		setTitles(schedule);
		
		form.setTitles(prepareTitleProgressBean(schedule, form.getSources()));
		form.setStatistics(getScheduleStatistics(schedule));
		File configFile = PMMTableConfigHelper.getTableConfigFile();
		// Planner schedules use the planner layout; every other type uses the activity layout.
		if (schedule instanceof Planner) {
			form.setTableId(PLANNER_TABLE_ID, configFile);
		}
		else {
			form.setTableId(ACTIVITY_TABLE_ID, configFile);
		}
		
		return mapping.findForward("default");
	}
	
	/**
	 * Convert the given schedule so that the titles are replaced with the
	 * complete titles that include asset 
	 * @param schedule
	 */
	private void setTitles(Schedule schedule) {
		// Titles that getCompleteTitles does not return keep their original objects.
		if (!schedule.getTitles().isEmpty()) {
			List<Long> titleIds = new ArrayList<Long>();
			for(Title t: schedule.getTitles()) {
				titleIds.add(t.getId());
			}
			Collection<Title> completeTitles = titleService.getCompleteTitles(titleIds);
			for(Title t: completeTitles) {
				for(Title st : schedule.getTitles()) {
					if (st.getId().equals(t.getId())) {
						schedule.getTitles().remove(st);
						schedule.getTitles().add(t);
						// The break stops the inner loop right after the collection is changed, so
						// its iterator is not advanced over a modified collection.
						break;
					}
				}
			}	
		}
	}

	/**
	 * Delete the selected titles from the schedule
	 * 
	 * @throws Exception 
	 */
	public ActionForward deleteTitles(ActionMapping mapping, ActionForm actionForm, 
				HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		ScheduleForm form = (ScheduleForm) actionForm;

		String id = form.getScheduleId();
		Schedule schedule = service.get(Long.parseLong(id));
		logger.debug("Schedule " + schedule);
		
		// A null selection is rejected; an empty one passes, removes nothing and still saves.
		if(form.getSelectedTitles() == null) {
			throw new ScheduleRuntimeException("At least one title must be selected");
		}
		
		List<Title> titles = new ArrayList<Title>();
		for(String selected: form.getSelectedTitles()) {
			Long titleId = Long.parseLong(selected);
			logger.debug("Title id " + titleId);
			
			Title title = schedule.getTitle(titleId);

			// Ids that are not in the schedule are dropped without an error.
			if(title != null) { // skip titles that are not in the schedule
				titles.add(title);
			}
			
		}
		schedule.removeTitles(titles);
		service.save(schedule);	
		
		// The redirect carries scheduleId and spec back to the default view.
		ActionRedirect redirect = new ActionRedirect(mapping.findForward("default"));
        redirect.addParameter("scheduleId", schedule.getId().toString());
        redirect.addParameter("spec", form.getSpec());
        return redirect;
	}
	
	/**
	 * Export a schedule with its associated titles to a specific schema format. 
	 * 
	 * @throws Exception 
	 */
	public ActionForward export(ActionMapping mapping, ActionForm actionForm, 
				HttpServletRequest request, HttpServletResponse response) throws Exception {

		ScheduleForm form = (ScheduleForm) actionForm;
		
		String id = form.getScheduleId();
		logger.debug("Schedule id " + id);
		
		Schedule schedule = service.get(Long.parseLong(id));
		// Must run before marshalling and before generateFileName, which reads the partner name
		// set here for distribution schedules.
		addTransientProperties(schedule);
		
		String spec = form.getSpec();
		addTitleMetadata(schedule, spec);
		
		Marshaller<Schedule> marshaller = new Marshaller<Schedule>();
		Node node = marshaller.marshal(schedule);
		// don't escape the XML embedded in metadataContent: each asset element holds it as
		// elements, not as text; from the last, as the live list grows with the embedded ones
		NodeList assets = ((Document) node).getElementsByTagName("asset");
		for (int i = assets.getLength() - 1; i >= 0; i--) {
			Node asset = assets.item(i);
			// Each asset's text must be one well-formed XML root; addTitleMetadata has already
			// stripped the leading declaration. Setting the text to null clears the old text
			// before the parsed element is imported.
			Node metadata = XMLDocumentUtility.loadXml(asset.getTextContent()).getDocumentElement();
			asset.setTextContent(null);
			asset.appendChild(((Document) node).importNode(metadata, true));
		}
		String xml = XMLDocumentUtility.convertToString(node);
		String exportFileName = generateFileName(schedule);
		
		writeHeaders(response, exportFileName);
		writeScheduleXml(response, xml);

		// Returning null tells Struts the response has already been written, so no forward
		// follows.
		return null;
	}

	
	/**
	 * The name is built as the partner name, an underscore, the schedule date and ".xml". A
	 * planner needs a non-null source partner id, because getPartner unboxes it. Schedules that
	 * are neither planners nor distribution schedules get a name that starts with the underscore.
	 */
	private String generateFileName(Schedule schedule) {
		String exportFileName = "";
		if (schedule instanceof Planner) {
			Long partnerId = schedule.getSourcePartnerID();

			exportFileName = getPartner(partnerId).getName();
		}
		else if (schedule instanceof DistributionSchedule) {

			exportFileName = ((DistributionSchedule)schedule).getPartner();
		}
		
		Date scheduleDate = schedule.getDate();
		DateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
		exportFileName = exportFileName + "_" + formatter.format(scheduleDate) + ".xml";
		return exportFileName;
	}

	private ScheduleStatistics getScheduleStatistics(Schedule schedule) {	
		String bundle = this.getClass().getPackage().getName() + ".schedule";
		// The bundle is named after this package plus ".schedule"; its "history" entry must parse
		// as an int and sets how many previous schedules feed the statistics.
		int count = Integer.parseInt(ResourceBundle.getBundle(bundle).getString("history"));
		Collection<Schedule> previous = searchService.getPreviousSchedules(schedule, count);
		return new ScheduleStatistics(schedule, previous);
	}

	
	/**
	 * Fill in metadata content for each title. Format will be XML as identified 
	 * by the title's metadata spec. 
	 */
	private void addTitleMetadata(Schedule schedule, String spec) throws Exception {
		// This local lookup shadows the field of the same name.
		ITitleService titleService = ServiceRegistry.getDefault()
		.lookup(ITitleService.class);
		Collection<Title> titles = schedule.getTitles();
		logger.debug("titles.size()=" + titles.size());
		for (Title title : titles) {
			
			Document doc = titleService.getMetadata(title.getId(), spec);
			String metadataContent = XMLDocumentUtility.convertToString(doc);
			
			// remove the xml declaration (<?xml ...?>)
			int xmlDeclarationEndInd = metadataContent.indexOf("?>");
			if (xmlDeclarationEndInd != -1) {
				metadataContent = metadataContent.substring(xmlDeclarationEndInd +2);
			}
			title.setMetadataContent(metadataContent);
		}
	}
	
	private void addTransientProperties(Schedule schedule) {
		Long partnerId = schedule.getSourcePartnerID();
		// The provider id is set only when a source partner exists; getPartner throws if that id
		// is not in the cache.
		if (partnerId != null) {
			String providerID = getPartner(partnerId).getProviderId();
			schedule.setProviderID(providerID);
		}
		Long contextID = schedule.getContextID();
		// For distribution schedules, the partner field is replaced by the name of the container
		// whose key is the context id, which must be non-null.
		if (schedule instanceof DistributionSchedule) {
			DistributionSchedule d = DistributionSchedule.class.cast(schedule);
			String destination = getDestination(contextID);
			d.setPartner(destination);
		}
	}

	private void writeHeaders(HttpServletResponse response, String exportFileName) {
		response.setContentType("application/xml; charset=UTF-8");
		response.setHeader("Pragma", "public");
		response.setHeader("Cache-Control", "max-age=0");
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again. For example, a"b becomes a\"b inside the quoted filename.
		response.setHeader("Content-Disposition", "attachment; filename=\"" + exportFileName.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
	}
	
	/**
	 * Find the partner associated with this schedule
	 * @param partnerId
	 */
	private Partner getPartner(Long partnerId) {
		// Scans every cached container and returns the first PARTNER whose id equals partnerId; a
		// missing partner ends in a RuntimeException. A null partnerId throws NullPointerException
		// at longValue.
		ICacheService<IContainer> cache = (ICacheService<IContainer>) 
											ServiceRegistry.getDefault().lookup("Container Cache");
		for(Serializable key : cache.getKeys()) {
			IContainer container = (IContainer)cache.get(key);
			if(container.getContainerType() == ContainerType.PARTNER) {
				Partner partner = Partner.class.cast(container);
				if (partnerId.longValue() == partner.getId()) {
					return partner;
				}
			}
		}				
		throw new RuntimeException("Partner not found: " + partnerId);
	}

	/**
	 * Find the name of the destination container associated with this schedule
	 * @param contextID
	 */
	private String getDestination(Long contextID) {
		ICacheService<IContainer> cache = (ICacheService<IContainer>) 
		ServiceRegistry.getDefault().lookup("Container Cache");
		// The long key is autoboxed to Long for the lookup; an absent container makes
		// getContainerName throw NullPointerException.
		IContainer container = (IContainer)cache.get(contextID.longValue());
		return container.getContainerName();
	}
	
	private void writeScheduleXml(HttpServletResponse response, String xml) throws Exception {
		PrintWriter out = response.getWriter();
		// Writes the document, a trailing line break, and then closes the writer, which ends the
		// response body.
		out.write(xml);
		out.println();
		out.close();
	}



}
