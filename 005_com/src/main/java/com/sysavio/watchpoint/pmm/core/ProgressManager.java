package com.sysavio.watchpoint.pmm.core;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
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
 * Represents the progress manager which is responsible for the progress set by incoming messages for status update
 * from other components.
 */
public class ProgressManager {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ProgressManager.class));

	private ITitleManager titleManager;

	/**
	 * The title manager is looked up once per instance. newInstance always builds a new instance.
	 */
	ProgressManager() {
		titleManager = ServiceRegistry.getDefault().lookup(ITitleManager.class);

	}

	/**
	 * Creates a new instance of the progress manager.
	 * @return New instance of manager.
	 */
	public static ProgressManager newInstance() {
		return new ProgressManager();
	}

	/**
	 * Updates the progress status where either an error or success status is generated.
	 * @param titleId Title id to which the status update belongs.
	 * @param scheduleId AssetListId that this status update belongs to
	 * @param status The status of the progress item update
	 * @param value The value of the progress item update
	 * @param success Whether the update indicates success in an error situation.
	 * @param sourceComponentName The source component name.
	 * @param sourceEntityName The source entity name.
	 * @param sourceId The source id.
	 */
	@Transactional
	public void updateStatus(long titleId, Long scheduleId, String status, String value, boolean success, String sourceComponentName, String sourceEntityName, String sourceId) {
		Title title = titleManager.get(titleId);
		// An unknown title id fails with an unchecked exception, and no progress item is saved.
		if (title == null) {
			throw new RuntimeException("Cannot set progress for titleId: " + titleId + " as title does not exist.");
		} else {
			updateStatus(title, scheduleId, status, value, success, sourceComponentName, sourceEntityName, sourceId);
		}
	}

	/**
	 * Updates the progress status where either an error or success status is generated.
	 * @param title Title object to which the status update belongs.
	 * @param scheduleId AssetListId that this status update belongs to
	 * @param status The status of the progress item update
	 * @param value The value of the progress item update
	 * @param success Whether the update indicates success in an error situation.
	 * @param sourceComponentName The source component name.
	 * @param sourceEntityName The source entity name.
	 * @param sourceId The source id.
	 */
	@Transactional
	public void updateStatus(Title title, Long scheduleId, String status, String value, boolean success, String sourceComponentName, String sourceEntityName, String sourceId) {

		// The item records the title's asset version at the time of the update. The title must
		// have an asset.
		ProgressItem newPI = new ProgressItem(status, value, title.getId(), title.getAsset().getVersion(), sourceComponentName, sourceEntityName, sourceId);
		newPI.setIsSuccess(success);
		// scheduleId may be null when the update is not tied to an asset list.
		newPI.setAssetListId(scheduleId);

		this.save(newPI);
    }

	/**
	 * Saves the progress item in the current session and sends a progress event asynchronously.
	 *
	 * @param pi The progress item.
	 */
	private void save(ProgressItem pi) {
		Long titleId = pi.getTitleId();
		Long scheduleId = pi.getAssetListId();
		// Uses the caller's current session, so it relies on the @Transactional public methods.
		// The item is written when that transaction commits.
		Session session = HibernateContext.getContext().getCurrentSession();
		session.saveOrUpdate(pi);

		logger.debug("Updated progress item " + pi);

		// The event is sent after saveOrUpdate, carrying the ids read from the item before saving.
		DefaultMediator.getInstance().sendAsync(new ProgressEvent(this, scheduleId, titleId, pi.getName()));
	}
}
