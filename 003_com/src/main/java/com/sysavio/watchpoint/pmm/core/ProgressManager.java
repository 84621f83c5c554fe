package com.sysavio.watchpoint.pmm.core;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.ServiceRegistry;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Records title progress items and publishes a progress event for each one.
 */
public class ProgressManager {
	private static final Logger	logger		= Logger.getLogger(ProgressManager.class);
	private ITitleManager		titleManager;

	ProgressManager() {
		titleManager = ServiceRegistry.getDefault().lookup(ITitleManager.class);
	}

	public static ProgressManager newInstance() {
		return new ProgressManager();
	}

	/**
	 * Update title progress status
	 * 
	 * @param titleId
	 * @param scheduleId
	 * @param status
	 * @param value
	 * @param success
	 * @param sourceComponentName
	 * @param sourceEntityName
	 * @param sourceId
	 */
	@Transactional
	public void updateStatus(long titleId, Long scheduleId, String status, String value,
			boolean success, String sourceComponentName, String sourceEntityName,
			String sourceId) {
		
		// Fetch title within this context and then delegate.
		Title title = titleManager.get(titleId);
		// A missing title is an error here instead of a silent no-op, so callers learn of a bad
		// id.
		if (title == null) {
			throw new RuntimeException(
					new StringBuilder("Cannot set progress for titleId: ").append(titleId)
							.append(" as title does not exist.").toString());
		}
		
		// The title is loaded inside this transaction so the overload below works on an entity
		// from the same session.
		updateStatus(title, scheduleId, status, value, success, sourceComponentName,
				sourceEntityName, sourceId);
	}

	/**
	 * Add a new progress element and notify listeners when done.
	 * 
	 * @param title
	 * @param scheduleId
	 * @param status
	 * @param value
	 * @param success
	 * @param sourceComponentName
	 * @param sourceEntityName
	 * @param sourceId
	 */
	@Transactional
	public void updateStatus(Title title, Long scheduleId, String status, String value,
			boolean success, String sourceComponentName, String sourceEntityName,
			String sourceId) {

		// Create new progress element
		ProgressItem newPI = new ProgressItem(status, value, title.getId(),
				title.getAsset().getVersion(), sourceComponentName, sourceEntityName, sourceId);

		// The asset version is taken from the title's current asset, so the title must have an
		// asset or construction fails.
		newPI.setIsSuccess(success);
		newPI.setAssetListId(scheduleId);

		// Update status and submit event within transcontext
		save(newPI);
	}

	/**
	 * titleId is read before saving and unboxed for the event, so a title without an id makes this
	 * throw.
	 */
	private void save(final ProgressItem pi) {
		Long titleId = pi.getTitleId();
		Long scheduleId = pi.getAssetListId();

		// Write the progress item
		Session session = HibernateContext.getContext().getCurrentSession();
		// The event is sent asynchronously after the save is queued, so listeners may run before
		// the transaction commits.
		session.saveOrUpdate(pi);
		logger.debug(
				new StringBuilder("Updated progress item ").append(pi).toString());
		// Asynchronously publish the event
		DefaultMediator.getInstance().sendAsync(new ProgressEvent(this, scheduleId, titleId.longValue(), pi.getName()));
	}
}
