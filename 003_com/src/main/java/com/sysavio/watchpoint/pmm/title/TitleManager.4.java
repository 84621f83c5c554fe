package com.sysavio.watchpoint.pmm.title;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.watchpoint.pmm.core.InactiveTitleException;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleDistributionStatus;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * This class is responsible for managing the lifecycle of titles.
 * 
 */
public class TitleManager implements ITitleManager {
	
	
	private ITitlePersistenceService titlePersistenceService ;



	private static final Logger logger = Logger.getLogger(TitleManager.class);

	/*
	 * Transactional advice: the body runs in a new transaction unless one is already active,
	 * in which case it joins the active one.
	 */
	private static final Object update_aroundBody3$advice(TitleManager titleManager, Title title, boolean draft,
			ITitleActionSource source, TransactionEnforcer aspectInstance, Transactional transactional,
			AroundClosure aroundClosure) {
		TransactionManager manager = null;
		boolean isTransactionOwner = false;
		try {
			manager = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
			// A null current transaction means this call owns the transaction: it begins, commits,
			// and on failure rolls back. Otherwise the body joins the caller's transaction and any
			// failure propagates without a rollback here.
			isTransactionOwner = (manager.getTransaction() == null);
		}
		catch (RuntimeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			// Checked lookup failures are wrapped so that this method throws only unchecked
			// exceptions before the transaction starts.
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
		// When joining, the caller's transaction owner is responsible for commit and rollback.
		if (!isTransactionOwner) {
			return update_aroundBody2(titleManager, title, draft, source);
		}
		try {
			manager.begin();
			Object object = update_aroundBody2(titleManager, title, draft, source);
			// Commit is inside the try block, so a failing commit is also logged and rolled back.
			manager.commit();
			return object;
		}
		catch (Exception ex) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", ex);
			// A failure during rollback is only logged, so the caller sees the original exception
			// rather than the rollback error.
			try {
				manager.rollback();
			}
			catch (Exception rollbackEx) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", rollbackEx);
			}
			// Unchecked exceptions pass through unchanged; checked ones are wrapped so the advice
			// signature need not declare them.
			if (ex instanceof RuntimeException) {
				throw (RuntimeException)ex;
			}
			throw new TransactionalException(ex);
		}
	}
	
   	/**
	 * Updates the distribution status of the passed title and persists the changes.
	 * 
	 * @param titleId
	 * @throws TitlePersistenceException 
	 */
	private static final void updateDistributionStatus_aroundBody4(TitleManager titleManager, long titleId) {
		Title title = titleManager.get(titleId);
		// Site copies take their status from the master, so only master titles may be aggregated
		// here.
		if (title.isCopy()) {
			String err = "To be used only for master titles and not site titles";
			logger.error(err);
			throw new TitlePersistenceException(err);
		}

		if (!titleManager.isActive(title.getId())) {
			throw new InactiveTitleException("Cannot update title since it is not active.");
		}

		Map siteDistributionStatusMap = titleManager.titlePersistenceService.getSiteDistributionStatusMap(title.getId());

		// The title status is derived from all of its per-site statuses rather than set directly.
		TitleDistributionStatus tds = TitleUtil.getAggregatedDistributionStatus(siteDistributionStatusMap);
		
		// The previous status is kept before the title is changed so the transition into
		// DISTRIBUTED can be detected below.
		TitleDistributionStatus previousDistributionStatus = title.getDistributionStatus();
		title.setDistributionStatus(tds);

		// The aggregated status is written through its string form, so the stored value follows
		// the enum constant names.
		titleManager.updateDistributionStatus(title.getId(), tds.toString());

		// The distribution date is set only while the title is distributed, otherwise it is cleared.
		Date date = null;
		if (tds == TitleDistributionStatus.DISTRIBUTED) {
			date = new Date();
		}

		// The previous date must be read before it is overwritten below, because the end-to-end
		// check relies on it.
		Date previousDistributionDate = title.getDistributionDate();
		title.setDistributionDate(date);
		titleManager.updateDistributionDate(title.getId(), date);

		// The metrics entry is written only on the change into DISTRIBUTED, so repeated
		// aggregation while already distributed does not log it again.
		if (previousDistributionStatus != TitleDistributionStatus.DISTRIBUTED
				&& tds == TitleDistributionStatus.DISTRIBUTED) {
			TitleUtil.buildTitleMetricsLog(title, TitleOperationTypeEnum.Distributed);
			Date ingestDate = titleManager.getLastIngestDate(title);
			// The end-to-end entry is written only for a first distribution, meaning no
			// distribution date was stored before this call, and only when an ingest date is
			// known.
			if (previousDistributionDate == null && ingestDate != null) {
				// Elapsed time from the last ingest to now, in whole seconds; for example an
				// ingest 90,500 ms ago gives 90. Values of zero or less, such as from clock skew,
				// produce no end-to-end log entry.
				long titleDistributionTime = (System.currentTimeMillis() - ingestDate.getTime())/1000;
				if (titleDistributionTime > 0) {
					TitleUtil.buildTitleE2ELog(title, titleDistributionTime);
				}
			}
		}
		
		titleManager.updateTitleInES(title);
	}

	/**
	 * Same transaction handling as the update advice; the body returns nothing, so null is
	 * returned.
	 */
	private static final Object updateDistributionStatus_aroundBody5$advice(TitleManager titleManager, long titleId,
			TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
		TransactionManager manager = null;
		boolean isTransactionOwner = false;
		try {
			manager = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = (manager.getTransaction() == null);
		}
		catch (RuntimeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
		if (!isTransactionOwner) {
			updateDistributionStatus_aroundBody4(titleManager, titleId);
			return null;
		}
		try {
			manager.begin();
			updateDistributionStatus_aroundBody4(titleManager, titleId);
			Object object = null;
			manager.commit();
			return object;
		}
		catch (Exception ex) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", ex);
			try {
				manager.rollback();
			}
			catch (Exception rollbackEx) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", rollbackEx);
			}
			if (ex instanceof RuntimeException) {
				throw (RuntimeException)ex;
			}
			throw new TransactionalException(ex);
		}
	}
	
	/**
	 * Updates the status of the passed title with the title's overall processing status.
	 * 
	 * @param title
	 */
	private static final void updateProcessingStatus_aroundBody6(TitleManager titleManager, Title title) {
		
		// Unlike the distribution update, site titles and inactive titles are skipped with a
		// warning instead of an exception.
		if (title.isCopy()) {
			//Log a warning and ignore
			logger.warn("Processing status not updated for site title. Title Id=" + title.getId());
			return;
		}
		if (!titleManager.isActive(title.getId())) {
			//Log a warning and ignore
			logger.warn("Processing status not updated for inactive master title. Title Id=" + title.getId());
			return;
		}
		TitleProcessingStatus tps = title.getProcessingStatus();
		Session session = HibernateContext.getContext().getCurrentSession();

		// The named query updates only the processing status column in the current Hibernate
		// session.
		Transaction trans = session.beginTransaction();
		session.getNamedQuery("Title.udpateProcStatus")
				.setString("proc_status", tps.toString())
				.setLong("titleId", title.getId())
				.executeUpdate();
		trans.commit();

		// The search index is refreshed only after the database update has committed.
		titleManager.updateTitleInES(title);

		logger.debug("Updated processing status of master title " + title.getId() + " with status " + tps.toString());
	}

	/**
	 * Same transaction handling as the update advice; the body returns nothing, so null is
	 * returned.
	 */
	private static final Object updateProcessingStatus_aroundBody7$advice(TitleManager titleManager, Title title,
			TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
		TransactionManager manager = null;
		boolean isTransactionOwner = false;
		try {
			manager = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = (manager.getTransaction() == null);
		}
		catch (RuntimeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
		if (!isTransactionOwner) {
			updateProcessingStatus_aroundBody6(titleManager, title);
			return null;
		}
		try {
			manager.begin();
			updateProcessingStatus_aroundBody6(titleManager, title);
			Object object = null;
			manager.commit();
			return object;
		}
		catch (Exception ex) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", ex);
			try {
				manager.rollback();
			}
			catch (Exception rollbackEx) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", rollbackEx);
			}
			if (ex instanceof RuntimeException) {
				throw (RuntimeException)ex;
			}
			throw new TransactionalException(ex);
		}
	}

	/**
	 * Updates a title.
	 * 
	 * @param title The Title being updated
	 * @param source The source of the actions
	 * @return The title that has been updated
	 * @throws TitleValidationException 
	 */
	private static final ISavedTitle update_aroundBody8(TitleManager titleManager, Title title, ITitleActionSource source)
			throws TitleValidationException {
		
		// Only active titles may be updated; an inactive one fails with InactiveTitleException.
		if (!titleManager.isActive(title.getId())) {
			throw new InactiveTitleException("Cannot update title since it is not active.");
		}
		
		boolean draft = false;
		// Saves as a non-draft update with the action recorded as "UPDATED".
		return titleManager.save(title, true, draft, source, "UPDATED", null);
	}

	/**
	 * Same transaction handling as the update advice, wrapping the non-draft update.
	 */
	private static final Object update_aroundBody9$advice(TitleManager titleManager, Title title, ITitleActionSource source,
			TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure)
			throws TitleValidationException {
		TransactionManager manager = null;
		boolean isTransactionOwner = false;
		try {
			manager = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = (manager.getTransaction() == null);
		}
		catch (RuntimeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
		if (!isTransactionOwner) {
			return update_aroundBody8(titleManager, title, source);
		}
		try {
			manager.begin();
			Object object = update_aroundBody8(titleManager, title, source);
			manager.commit();
			return object;
		}
		catch (Exception ex) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", ex);
			try {
				manager.rollback();
			}
			catch (Exception rollbackEx) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", rollbackEx);
			}
			if (ex instanceof RuntimeException) {
				throw (RuntimeException)ex;
			}
			throw new TransactionalException(ex);
		}
	}

    /**
	 * Rollbacks a title to a past version.
	 * 
	 * @param titleID The id of the Title being rolled back
	 * @param version The version to rollback to
	 * @param draft If it is to set the resulting title as draft.
	 * @param source The source of the actions
	 * @return The title that has been rolled back
	 * @throws TitleValidationException of TitlePersistenceException
	 */
	private static final ISavedTitle rollback_aroundBody10(TitleManager titleManager, Long titleID, String version,
			boolean draft, ITitleActionSource source) throws TitleValidationException {
		
		// Unlike update, an inactive title fails here with TitlePersistenceException.
		if (!titleManager.isActive(titleID)) {
			throw new TitlePersistenceException("Cannot rollback title since it is not active.");
		}
		
		// The current title is loaded for update so it can be overwritten with the older asset in
		// the same transaction.
		Title title = titleManager.getForUpdate(titleID);
		// Draft versions are not valid rollback targets.
		if (title.getStatus(version) == TitleStatus.DRAFT) {
			throw new TitlePersistenceException("Cannot rollback to a DRAFT version.");
		}
		
		Title oldTitle = titleManager.get(titleID, version);
		title.setAsset(oldTitle.getAsset()); //set asset to the one from the rolled back version.
		
		// The rollback is recorded with the action "ROLLED BACK".
		return titleManager.rollback(title, version, draft, source, "ROLLED BACK", null);
	}

	/**
	 * Same transaction handling as the update advice, wrapping the rollback.
	 */
	private static final Object rollback_aroundBody11$advice(TitleManager titleManager, Long titleID, String version,
			boolean draft, ITitleActionSource source, TransactionEnforcer aspectInstance,
			Transactional transactional, AroundClosure aroundClosure) throws TitleValidationException {
		TransactionManager manager = null;
		boolean isTransactionOwner = false;
		try {
			manager = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = (manager.getTransaction() == null);
		}
		catch (RuntimeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
		if (!isTransactionOwner) {
			return rollback_aroundBody10(titleManager, titleID, version, draft, source);
		}
		try {
			manager.begin();
			Object object = rollback_aroundBody10(titleManager, titleID, version, draft, source);
			manager.commit();
			return object;
		}
		catch (Exception ex) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", ex);
			try {
				manager.rollback();
			}
			catch (Exception rollbackEx) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", rollbackEx);
			}
			if (ex instanceof RuntimeException) {
				throw (RuntimeException)ex;
			}
			throw new TransactionalException(ex);
		}
	}

	/**
	 * Deletes a title.
	 * 
	 * @param titleID The titleID
	 * @return false if the title is not active
	 */
	private static final boolean delete_aroundBody12(TitleManager titleManager, Long titleID) throws TitleDeleteException {
		
		// Deleting an inactive title is not an error; it simply reports false.
		if (!titleManager.isActive(titleID)) {
			return false;
		}
		
		Title title = titleManager.getForUpdate(titleID);
		
		// A package title referenced by offers cannot be deleted
		if (titleManager.isPackage(title.getId())) {
			try {
				List<Long> associatedOfferIds = titleManager.getOfferIds(title.getId());
				// A null or empty list means no offers reference the package, so deletion may
				// continue.
				if (associatedOfferIds != null && !associatedOfferIds.isEmpty()) {
					throw new TitleDeleteException("OFFER_TITLE", ". This title is associated in Offer Title " + associatedOfferIds);
				}
			} catch (Exception e) {
				logger.error("Title is referenced in offers", e);
				throw new TitleDeleteException("OFFER_TITLE", e.getLocalizedMessage());
			}
		}

		// Hooks run around the persistence delete in this order: before, delete, then after.
		titleManager.onBeforeDelete(title);
		boolean result = titleManager.titlePersistenceService.delete(titleID);
		titleManager.onDelete(title); //side effects of delete.
		// If the enclosing transaction rolls back, this callback is invoked with the deleted
		// title.
		TransactionalRegister.getInstance().registerRollbackCallback(t -> titleManager._lambda$1(title, t));
		// Only master titles send the deleted event to the rules engine; site copies do not.
		if (!title.isCopy()){
			RulesEngineFacade.sendDeletedEvent(titleManager.get(titleID));
		}
		// The deletion metric is logged only when the persistence layer reports success.
		if(result) {
			TitleUtil.buildTitleMetricsLog(title, TitleOperationTypeEnum.Deleted);
		}
		return result;
	}

	/**
	 * Same transaction handling as the update advice; the boolean result is boxed before it is
	 * returned.
	 */
	private static final Object delete_aroundBody13$advice(TitleManager titleManager, Long titleID,
			TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure)
			throws TitleDeleteException {
		TransactionManager manager = null;
		boolean isTransactionOwner = false;
		try {
			manager = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = (manager.getTransaction() == null);
		}
		catch (RuntimeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
		if (!isTransactionOwner) {
			return Conversions.booleanObject(delete_aroundBody12(titleManager, titleID));
		}
		try {
			manager.begin();
			Object object = Conversions.booleanObject(delete_aroundBody12(titleManager, titleID));
			manager.commit();
			return object;
		}
		catch (Exception ex) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", ex);
			try {
				manager.rollback();
			}
			catch (Exception rollbackEx) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", rollbackEx);
			}
			if (ex instanceof RuntimeException) {
				throw (RuntimeException)ex;
			}
			throw new TransactionalException(ex);
		}
	}

	/**
	 * Loads a Title.
 	 * 
	 * @param titleID The title ID
	 * @return The title with latest version
	 */
	private static final Title get_aroundBody14(TitleManager titleManager, Long titleID) {
		// Returns the latest version of the title as loaded by the persistence service.
		return titleManager.titlePersistenceService.get(titleID);
	}

	/**
	 * Same transaction handling as the update advice, so even a plain read runs inside a
	 * transaction.
	 */
	private static final Object get_aroundBody15$advice(TitleManager titleManager, Long titleID,
			TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
		TransactionManager manager = null;
		boolean isTransactionOwner = false;
		try {
			manager = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = (manager.getTransaction() == null);
		}
		catch (RuntimeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
		if (!isTransactionOwner) {
			return get_aroundBody14(titleManager, titleID);
		}
		try {
			manager.begin();
			Object object = get_aroundBody14(titleManager, titleID);
			manager.commit();
			return object;
		}
		catch (Exception ex) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", ex);
			try {
				manager.rollback();
			}
			catch (Exception rollbackEx) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", rollbackEx);
			}
			if (ex instanceof RuntimeException) {
				throw (RuntimeException)ex;
			}
			throw new TransactionalException(ex);
		}
	}

	/**
	 * Loads a Title.
	 * 
	 * @param titleID The title ID 
	 * @param ignoreDraft if it is to ignore a draft version if there is one.
	 * @return The title
	 */
	private static final Title get_aroundBody16(TitleManager titleManager, Long titleID, boolean ignoreDraft) {
		// With ignoreDraft set, a draft version, if present, is not the one returned.
		return titleManager.titlePersistenceService.get(titleID, ignoreDraft);
	}
}
