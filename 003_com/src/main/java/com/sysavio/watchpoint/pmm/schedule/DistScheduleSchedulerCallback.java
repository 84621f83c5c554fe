/*
 * Scheduler callback that pitches the titles of an approved distribution schedule to the site
 * linked to the schedule's context. Titles are targeted one at a time, and a failure is logged and
 * skipped. After each success the title id is added to a set saved in the recovery service under
 * "ProcessedTitleIds", so a recovering run only handles titles not yet recorded. Every
 * recovery-service access runs in its own transaction, obtained from the JNDI TransactionManager.
 * Both the unapproved-status exit and the normal end clear the recovery state and mark the job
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
    private static final Logger logger 
        = Logger.getLogger(DistScheduleSchedulerCallback.class);
    private static final String PROCESSED_TITLE_IDS = "ProcessedTitleIds";
    
    public void performAction(long jobId, String associatedEntityType,
            Set<Long> associatedEntityIds, String filterName,
            Date filterValue, Date execDate, IRecoveryService rs){
        logger.debug("performAction() called with "
                + "jobId : " + jobId 
                + ", associatedEntityType : " + associatedEntityType
                + ", associatedEntityIds : " + associatedEntityIds
                + ", filterName : " + filterName
                + ", filterValue : " + filterValue
                + ", execDate : " + execDate);
        
        // The first associated id is taken as the schedule id.
        Long scheduleId = associatedEntityIds.iterator().next();
        IDistSchedulePersistenceService service = ServiceRegistry
                .getDefault().lookup(IDistSchedulePersistenceService.class);
        ISiteManager siteManager = getSiteManager();
        
        DistributionSchedule ds = service.get(scheduleId);
        // Resolved before the status check so that the error message can name the site.
        Site site = getSitePartnerManager().getSiteByContextId(ds.getContextID());
        if (ds.getStatus() != ScheduleStatus.APPROVED) {
            logger.error("Status of distribution schedule: " + scheduleId
                    + " of site: [" + site + "]"
                    + " is " + ds.getStatus() + ". Cannot pitch."
                    + " Status must be " + ScheduleStatus.APPROVED);
            // A schedule that is not approved is not retried: the job is closed and nothing is
            // targeted.
            markDone(rs);
            return;
        }
        
        // target takes a list of site ids; here it holds exactly one site.
        List<Integer> siteIds = new ArrayList<Integer>(1);
        siteIds.add(site.getId());
        
        Collection<Title> pendingTitles = ds.getTitles();
        // A fresh run processes every title. A recovering run drops the ids already saved by
        // earlier runs.
        if (rs.isRecovering()) {
            pendingTitles = getPendingTitles(ds.getTitles(), rs);
        }
        
        for (Title t : pendingTitles) {
            try {
                siteManager.target(t.getId(), siteIds);
                // Recorded only after target succeeds, so a title whose targeting threw is not in
                // the set and a later recovery run will try it again.
                persistProcessedTitleId(t.getId(), rs);
            } catch (Exception e) {
                logger.error("Exception while targeting title: " + t.getId()
                        + " to site: " + site.getId() 
                        + " while pitching schedule: " + scheduleId
                        + " | Proceeding to the next title.", e);
            }
        }
        logger.info("Finished pitching schedule: " + scheduleId
                + " to site: " + site.getId());
        // Reached even when some titles failed, so the job ends done and its processed-id set is
        // cleared.
        markDone(rs);
    }

    @SuppressWarnings("unchecked")
    private Collection<Title> getPendingTitles(Collection<Title> titles, IRecoveryService rs) {
        Set<Long> processedTitleIds = null;
        TransactionManager transactionManager = null;
        try {
            // The saved set is read inside a transaction this method begins and commits itself.
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            transactionManager.begin();
            processedTitleIds = (HashSet<Long>) rs.get(PROCESSED_TITLE_IDS);
            transactionManager.commit();
        } catch (Throwable e) {
            try {
                transactionManager.rollback();
            } catch (Exception e1) {
                logger.error("Could not rollback transaction: ", e1);
                return titles;
            }
        }
        
        if (processedTitleIds == null || processedTitleIds.isEmpty()) {
            return titles;
        } else {
            // Example: with titles 1, 2 and 3 and a saved set of {2}, the result is [1, 3], in the
            // original order.
            Collection<Title> pendingTitles = new ArrayList<Title>();
            for (Title t : titles) {
                if (!processedTitleIds.contains(t.getId())) {
                    pendingTitles.add(t);
                }
            }
            return pendingTitles;
        }
    }
    
    @SuppressWarnings("unchecked")
    private void persistProcessedTitleId(Long titleId, IRecoveryService rs) {
        TransactionManager transactionManager = null;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            transactionManager.begin();
            
            // Read-modify-write of the whole set: the existing ids are loaded, the new id is
            // added, and the full set is saved back. The set is created on the first save.
            Set<Long> processedTitleIds = (HashSet<Long>) rs.get(PROCESSED_TITLE_IDS);
            if (processedTitleIds == null) {
                processedTitleIds = new HashSet<Long>();
            }
            processedTitleIds.add(titleId);
            
            rs.save(PROCESSED_TITLE_IDS, (Serializable) processedTitleIds);
            transactionManager.commit();
        } catch (Throwable e) {
            // A failure is only logged, so the title stays unrecorded even though it was already
            // targeted.
            logger.error("Could not save processed title id: " + titleId, e);
            try {
                transactionManager.rollback();
            } catch (Exception e1) {
                logger.error("Could not rollback transaction: ", e1);
            }
        }
    }
    
    private void markDone(IRecoveryService rs) {
        TransactionManager transactionManager = null;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            transactionManager.begin();
            // The saved ids are deleted and the job is marked done in one transaction, so both
            // commit or roll back together.
            rs.deleteAll();
            rs.markDone();
            transactionManager.commit();
        } catch (Throwable e) {
            logger.error("Could not clear recovery state and mark job done: ", e);
            try {
                transactionManager.rollback();
            } catch (Exception e1) {
                logger.error("Could not rollback transaction: ", e1);
            }
        }
    }

    /**
     * A fresh injection lookup on each call; nothing is cached in a field.
     */
    private ISiteManager getSiteManager(){
        return (ISiteManager) InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
    }
    
    private ISitePartnerManager getSitePartnerManager() {
        return (ISitePartnerManager) InjectionUtil
                .injectInstance("cms/SitePartnerManager/local", ISitePartnerManager.class);
    }
}
