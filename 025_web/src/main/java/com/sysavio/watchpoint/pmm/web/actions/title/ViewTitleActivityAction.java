/*
 * Builds the activity view for a single title. viewActivity fills the form, then groups the
 * title's progress items by asset list id. Each PITCH schedule with items becomes its own outgoing
 * TitleSchedule, and items of any other or unmatched list are merged into one incoming
 * TitleSchedule. Separately, every PITCH or PLANNER title list becomes an entry in the schedule
 * list, with its container resolved through the "Container Cache" service. Finally the schedules
 * and progress histories are sorted newest first.
 */
package com.sysavio.watchpoint.pmm.web.actions.title;

import com.sysavio.watchpoint.pmm.entities.AssetList;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.web.formbeans.title.TitleActivity;
import com.sysavio.watchpoint.pmm.web.formbeans.title.TitleForm;
import com.sysavio.watchpoint.pmm.web.formbeans.title.TitleSchedule;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * ViewTitleActivityAction is the Struts action class for viewing title activity.
 */
public class ViewTitleActivityAction extends TitleAction  {

	public ViewTitleActivityAction() {
		super();
	}

	public ActionForward viewActivity(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		TitleForm titleForm = (TitleForm)form;
		
		// The title used on the next line is read from the form after this call.
		populateForm(titleForm, false);
				
		TitleActivity activity = buildTitleActivity(titleForm.getTitle());
		titleForm.setTitleActivity(activity);
		
		// Sorting runs after the activity is attached to the form; the lists are sorted in place,
		// so the form sees the final order.
		sortTitleActivity(activity);
		
		return mapping.findForward("view");

	}

	//Create TitleActivity and populate it from the Title object
	private TitleActivity buildTitleActivity(Title title) {

		TitleActivity activity = new TitleActivity();
		
		buildTitleSchedules(title, activity);
		
		Map<Long, List<ProgressItem>> itemMap = buildProgressItemMap(title);
		// For example, items with list ids 5, 5, 9 and null, where 5 is a PITCH schedule and 9 is
		// a PLANNER list, give one outgoing entry holding two items, while 9 and null both feed
		// the single incoming entry.
		for (Long assetListId: itemMap.keySet()) {
			AssetList assetList = getAssetList(title, assetListId);

			// getAssetList returns null for a null id or an id not among the title lists, so such
			// items fall to incoming.
			if (assetList != null && assetList.getType() == TitleListType.PITCH) {
				//Add as outgoing activity
				Schedule s = (Schedule)assetList;
				long containerContextId = s.getContextID();
				
				TitleSchedule schedActivity = new TitleSchedule();
				schedActivity.setSchedule(s);
				schedActivity.setProgressHistory(itemMap.get(assetListId));
				schedActivity.setContainerContextId(containerContextId);
				schedActivity.setContainer(getContainer(containerContextId));
				activity.getOutgoingActivity().add(schedActivity);
			} else {
				//Add to incoming activity
				TitleSchedule schedActivity = activity.getIncomingActivity();
				// The incoming entry is created only on first need and stays null when every item
				// belongs to a PITCH list; sortProgressHistory allows for that null.
				if (schedActivity == null) {
					schedActivity = new TitleSchedule();
					activity.setIncomingActivity(schedActivity);
				}
				
				//Add the progress history
				schedActivity.getProgressHistory().addAll(itemMap.get(assetListId));
				
			}
		}
		
		return activity;
	}

	private void buildTitleSchedules(Title title, TitleActivity activity) {
		//TODO possible too much confusion between TitleSchedule and Schedule objects
		List<TitleSchedule> schedules = activity.getTitleSchedules();
		// With no title lists the schedule list is left as TitleActivity created it.
		if (title.getTitlelists() == null)
			return;
		
		for (IAssetList assetList : title.getTitlelists()) {
			TitleListType type = assetList.getType();

			// Only PITCH and PLANNER lists become schedule entries; other types are skipped.
			if (type == TitleListType.PITCH) {
				TitleSchedule ts = new TitleSchedule();
				Schedule schedule = (Schedule)assetList;
				ts.setSchedule(schedule);
				ts.setContainerContextId(schedule.getContextID());
				ts.setContainer(getContainer(schedule.getContextID()));
				schedules.add(ts);
			} else if (type == TitleListType.PLANNER) {
				//TODO not sure if this is correct
				TitleSchedule ts = new TitleSchedule();
				Schedule schedule = (Schedule)assetList;
				ts.setSchedule(schedule);
				// A PLANNER schedule's container is the cached PARTNER container whose id equals
				// the source partner id; with no match both the context id and the container stay
				// null.
				Long containerContextId = getPartnerContextId(schedule.getSourcePartnerID());
				ts.setContainerContextId(containerContextId);
				ts.setContainer(containerContextId != null ? getContainer(containerContextId) : null);
				schedules.add(ts);
			}
		}
	}

	private Map<Long, List<ProgressItem>> buildProgressItemMap(Title title) {
		Map<Long, List<ProgressItem>> map = new HashMap<Long, List<ProgressItem>>();
		
		if (title.getProgressItems() == null)
			return map;

		for (ProgressItem item : title.getProgressItems()) {
			Long assetListId = item.getAssetListId();

			// Items sharing an asset list id, null included since HashMap accepts a null key, are
			// collected in their original order.
			List<ProgressItem> list = map.get(assetListId);
			if (list == null) {
				list = new ArrayList<ProgressItem>();
				map.put(assetListId, list);
			}
			list.add(item);
		}
		
		return map;
	}

	private AssetList getAssetList(Title title, Long assetListId) {
		AssetList assetList = null;
		
		if (assetListId != null && title.getTitlelists() != null) {
			for(IAssetList al : title.getTitlelists()) {
				// The first list with a matching id wins.
				if (al.getId().equals(assetListId)) {
					assetList = AssetList.class.cast(al);
					break;
				}
			}
		}
		
		return assetList;
	}

	@SuppressWarnings("unchecked")
	private IContainer getContainer(long containerContextId) {
		ServiceRegistry registry = ServiceRegistry.getDefault();
		// The cache is looked up from the default registry on every call.
		ICacheService<IContainer> containerCache = (ICacheService<IContainer>) registry.lookup("Container Cache");
		
		return containerCache.get(containerContextId);
	}

	//TODO should be a lookup!
	private Long getPartnerContextId(long partnerContainerId) {
		Long containerContextId = null;
		
		ServiceRegistry registry = ServiceRegistry.getDefault();
		ICacheService<?> containerCache = (ICacheService<?>) registry.lookup("Container Cache");
		
		// Scans every cached container; cache keys are the context ids, so the matching key is
		// returned as the context id.
		for (Serializable key : containerCache.getKeys()) {
			IContainer container = (IContainer)containerCache.get(key);
			long containerId = container.getContainerId();
			// A match needs both the PARTNER type and an equal container id.
			if (container.getContainerType() == ContainerType.PARTNER && containerId == partnerContainerId) {
				containerContextId = (Long)key;
				break;
			}
		}
		
		return containerContextId;
	}

	//Sort the progress items and schedules by date (newest to oldest)
	private void sortTitleActivity(TitleActivity activity) {
		List<TitleSchedule> schedList = activity.getTitleSchedules();
		if (schedList != null) {
			Collections.sort(schedList, new TitleScheduleComparator());
		}
		
		// Incoming history is sorted alone; for outgoing, each entry's history is sorted and then
		// the entries themselves are ordered by schedule date.
		sortProgressHistory(activity.getIncomingActivity());
		
		List<TitleSchedule> outgoingSchedules = activity.getOutgoingActivity();
		if (outgoingSchedules != null) {
			for(TitleSchedule schedule :  outgoingSchedules) {
				sortProgressHistory(schedule);
			}
			Collections.sort(outgoingSchedules, new TitleScheduleComparator());
		}

	}
	
	private void sortProgressHistory(TitleSchedule ts) {
		if (ts != null && ts.getProgressHistory() != null) {
			Collections.sort(ts.getProgressHistory(), new ProgressItemComparator());
		}
	}

	private class TitleScheduleComparator implements Comparator<TitleSchedule> {

		public int compare(TitleSchedule o1, TitleSchedule o2) {
			Date d1 = o1.getSchedule().getDate();
			Date d2 = o2.getSchedule().getDate();
			// Comparing d2 to d1 reverses natural order, so a later schedule date sorts ahead of
			// an earlier one.
			return d2.compareTo(d1);
		}
		
	}
	
	private class ProgressItemComparator implements Comparator<ProgressItem> {

		public int compare(ProgressItem o1, ProgressItem o2) {
			Date d1 = o1.getTimestamp();
			Date d2 = o2.getTimestamp();
			// Same reversal as above, applied to progress item timestamps.
			return d2.compareTo(d1);
		}
		
	}

}
