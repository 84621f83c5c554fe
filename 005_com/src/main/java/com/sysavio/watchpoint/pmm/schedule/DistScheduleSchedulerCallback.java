/*
 * Runs a scheduler job that targets each title of an approved distribution schedule to the site
 * owning that schedule. Each title id that is targeted without error is recorded in the recovery
 * service under one key. A recovering run then skips the titles already recorded. Every read or
 * write of recovery state runs in its own JTA transaction, taken from JNDI. Both a non-approved
 * schedule and a finished run end in markDone, which clears all recovery state and marks the job
 * done.
 */
package com.sysavio.watchpoint.pmm.schedule;

import com.ericsson.cms.scheduler.IRecoveryService;
import com.ericsson.cms.scheduler.ISchedulerCallback;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

public class DistScheduleSchedulerCallback implements ISchedulerCallback {
	private static final Logger logger = Logger.getLogger(DistScheduleSchedulerCallback.class);

	/**
	 * Key in the recovery store holding a HashSet<Long> of the title ids already targeted by this
	 * job.
	 */
	private static final String PROCESSED_TITLE_IDS = "ProcessedTitleIds";

	public DistScheduleSchedulerCallback() {
		super();
	}

	/**
	 * Logic for pitching goes here.
	 */
	public void performAction(long jobId, String associatedEntityType, Set<Long> associatedEntityIds,
			String filterName, Date filterValue, Date execDate, IRecoveryService rs) {
		logger.debug("performAction() called with jobId : " + jobId + ", associatedEntityType : " + associatedEntityType
				+ ", associatedEntityIds : " + associatedEntityIds + ", filterName : " + filterName + ", filterValue : "
				+ filterValue + ", execDate : " + execDate);

		// Only the first associated id is read, and it is taken as the schedule id.
		Long scheduleId = associatedEntityIds.iterator().next();
		IDistSchedulePersistenceService service = ServiceRegistry.getDefault()
				.lookup(IDistSchedulePersistenceService.class);
		ISiteManager siteManager = getSiteManager();

		DistributionSchedule ds = service.get(scheduleId);
		// The site is found from the schedule's context id and gives the single target site.
		Site site = getSitePartnerManager().getSiteByContextId(ds.getContextID());
		// Check status
		if (ds.getStatus() != ScheduleStatus.APPROVED) {
			logger.error("Status of distribution schedule: "
					+ scheduleId + " of site: [" + site + "]" + " is " + ds.getStatus()
					+ ". Cannot pitch. Status must be " + ScheduleStatus.APPROVED);
			// A non-approved schedule still marks the job done, with nothing targeted.
			markDone(rs);
			return;
		}

		// Single-element list, because target takes a list of site ids.
		List<Integer> siteIds = new ArrayList<Integer>(1);
		siteIds.add(site.getId());

		Collection<Title> pendingTitles = ds.getTitles();

		// On recovery only unrecorded titles remain. For example, titles 1, 2 and 3 with {1, 2}
		// saved leaves only title 3.
		if (rs.isRecovering()) {
			pendingTitles = getPendingTitles(ds.getTitles(), rs);
		}

		for (Title t : pendingTitles) {
			try {
				siteManager.target(t.getId(), siteIds);
				// The id is recorded only after target returns, so a title whose targeting throws
				// is left unrecorded.
				persistProcessedTitleId(t.getId(), rs);
			} catch (Exception e) {
				logger.error("Exception while targeting title: " + t.getId() + " to site: " + site.getId()
						+ " while pitching schedule: " + scheduleId + " | Proceeding to the next title.", e);
			}
		}

		logger.info("Finished pitching schedule: " + scheduleId + " to site: " + site.getId());

		// Reached even when some titles failed, so their failures are only in the log.
		markDone(rs);
	}

	/**
	 * Returns the titles not in the saved set, or all titles if the set cannot be read. Either the
	 * read fails and rollback succeeds, which leaves the set null, or rollback itself fails, which
	 * returns early.
	 */
	private Collection<Title> getPendingTitles(Collection<Title> titles, IRecoveryService rs) {

		Set<Long> processedTitleIds = null;
		TransactionManager transactionManager = null;

		try {
			transactionManager = (TransactionManager) (new InitialContext()).lookup("java:TransactionManager");
			transactionManager.begin();
			processedTitleIds = (HashSet<Long>) rs.get(PROCESSED_TITLE_IDS);
			transactionManager.commit();
		} catch (Throwable t) {
			try {
				transactionManager.rollback();
			} catch (Exception e) {
				logger.error("Could not rollback transaction: ", e);
				return titles;
			}
		}

		// No recorded ids means the full title list is used unchanged.
		if (processedTitleIds == null || processedTitleIds.isEmpty()) {
			return titles;
		}

		Collection<Title> pendingTitles = new ArrayList<Title>();
		for (Title t : titles) {
			if (!processedTitleIds.contains(t.getId())) {
				pendingTitles.add(t);
			}
		}

		return pendingTitles;
	}

	/**
	 * Reads the whole set, adds the id and saves the whole set back. Each title commits its own
	 * transaction, so progress made before an interruption stays stored.
	 */
	private void persistProcessedTitleId(Long titleId, IRecoveryService rs) {
		TransactionManager transactionManager = null;

		try {
			transactionManager = (TransactionManager) (new InitialContext()).lookup("java:TransactionManager");
			transactionManager.begin();

			Set<Long> processedTitleIds = (HashSet<Long>) rs.get(PROCESSED_TITLE_IDS);

			// The first title recorded in a run finds no set saved yet.
			if (processedTitleIds == null) {
				processedTitleIds = new HashSet<Long>();
			}
			processedTitleIds.add(titleId);
			rs.save(PROCESSED_TITLE_IDS, (Serializable) processedTitleIds);

			transactionManager.commit();
		} catch (Throwable t) {
			logger.error("Could not save processed title id: " + titleId, t);
			try {
				transactionManager.rollback();
			} catch (Exception e) {
				logger.error("Could not rollback transaction: ", e);
			}
		}

	}

	/**
	 * deleteAll and markDone share one transaction, so a failure rolls back both together.
	 */
	private void markDone(IRecoveryService rs) {
		TransactionManager transactionManager = null;

		try {
			transactionManager = (TransactionManager) (new InitialContext()).lookup("java:TransactionManager");
			transactionManager.begin();
			rs.deleteAll();
			rs.markDone();
			transactionManager.commit();
		} catch (Throwable t) {
			logger.error("Could not clear recovery state and mark job done: ", t);
			try {
				transactionManager.rollback();
			} catch (Exception e) {
				logger.error("Could not rollback transaction: ", e);
			}
		}
	}

	/**
	 * Looked up on each call; performAction calls it once per run.
	 */
	private ISiteManager getSiteManager() {
		return (ISiteManager) InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
	}

	private ISitePartnerManager getSitePartnerManager() {
		return (ISitePartnerManager) InjectionUtil.injectInstance("cms/SitePartnerManager/local",
				ISitePartnerManager.class);
	}
}
