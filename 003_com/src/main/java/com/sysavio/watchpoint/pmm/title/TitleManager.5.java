package com.sysavio.watchpoint.pmm.title;

import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.TitlePropertyManager;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.AroundClosure;

public class TitleManager implements ITitleManager {
    /////////////////////////////////////////////
    // Instance variables
    /////////////////////////////////////////////

    private ITitlePersistenceService titlePersistenceService;
    private ITitleStatusService statusService;
    private static final Logger logger = Logger.getLogger(TitleManager.class);

    /////////////////////////////////////////////
    // Title operations
    /////////////////////////////////////////////

    private static final ISavedTitle retire_aroundBody34(TitleManager manager, Long titleID, ITitleActionSource source) {
        // The title is loaded for update before its resources are read, so the row stays locked
        // for the rest of this transaction.
        Title title = manager.getForUpdate(titleID);
        List resources = manager.titleResourceManager().getByTitle(titleID);
        // File URLs are collected before the resource rows are deleted, since the rows are gone
        // once the batch delete runs.
        Set<String> fileUrls = manager.collectFilesToDelete(title, resources);
        // A null or empty resource list skips the batch delete; the title is still retired.
        if (resources != null && !resources.isEmpty()) {
            manager.titleResourceManager().batchDeleteFromDB(resources);
        }
        logger.debug(String.format("physical and resources files to remove: %s", fileUrls));
        // handle the collected files once the transaction commits
        TransactionalRegister.getInstance().registerCommitCallback(status -> manager._lambda$2(fileUrls, status));
        // Asset files are removed and the status set to RETIRED only for an active title; an
        // inactive one keeps its current status but still gets retirement dates.
        if (title.getIsActive()) {
            // Remove all assets and move the title to retired
            manager.removeAssetFiles(title);
            title.setStatus(TitleStatus.RETIRED);
        }

        // Update the entity information
        Date now = new Date();
        title.setLastModifiedTime(now);
        title.setRetirementDate(now);
        // Write the updated entity to the database
        manager.titlePersistenceService.retire(title);

        // Send the status message
        manager.statusService.sendStatus(title, "RETIRED", null, true, source.getComponentName(),
                source.getEntityName(), source.getID());
        // The search index is updated last so it reflects the status and dates set above.
        manager.updateTitleInES(title);

        // Retirement produces no validation messages, so the result carries an empty list.
        return new SaveResult(title, new LinkedList<>());
    }

    // Runs the body in a new transaction unless a transaction is already active
    private static final Object retire_aroundBody35$advice(TitleManager manager, Long titleID,
            ITitleActionSource source, TransactionEnforcer aspectInstance, Transactional transactional,
            AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            // The container's JTA TransactionManager is looked up on every call; checked lookup
            // failures are rethrown unchecked so callers need not declare them.
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            // This call owns the transaction only when none is bound to the thread; a caller's
            // transaction is joined, never nested or suspended.
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        // When joining an outer transaction this advice neither commits nor rolls back, so
        // failures propagate and the outer owner decides the outcome.
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            return retire_aroundBody34(manager, titleID, source);
        }
        try {
            // Begin, body and commit share one try, so a failure in commit itself also leads to a
            // rollback attempt and a rethrow.
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object object = retire_aroundBody34(manager, titleID, source);
            transactionManager.commit();
            return object;
        } catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                // A failed rollback is only logged so that the original exception, not the
                // rollback error, reaches the caller.
                transactionManager.rollback();
            } catch (Exception e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            // Runtime exceptions keep their type; checked ones are wrapped in
            // TransactionalException so the advice signature can stay unchecked.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    /**
     * Returns every stored property of the title as a name to value map. An unknown title fails in
     * verifyTitleExists rather than returning an empty map.
     */
    private static final Map getProperties_aroundBody36(TitleManager manager, Long titleID) {
        if (titleID == null) {
            throw new IllegalArgumentException("Title ID cannot be null. ");
        }

        // sanity check that the title exists
        manager.verifyTitleExists(titleID);

        TitlePropertyManager tpm = TitlePropertyManager.getInstance();

        List<TitleProperty> propertyList = tpm.retrieveAll(titleID, null, null);
        Map<String, String> ret = new HashMap<>();
        // If two properties share a name, the later one in the retrieved list overwrites the
        // earlier.
        for (TitleProperty tp : propertyList) {
            ret.put(tp.getName(), tp.getValue());
        }

        return ret;
    }

    // Runs the body in a new transaction unless a transaction is already active
    private static final Object getProperties_aroundBody37$advice(TitleManager manager, Long titleID,
            TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            return getProperties_aroundBody36(manager, titleID);
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object object = getProperties_aroundBody36(manager, titleID);
            transactionManager.commit();
            return object;
        } catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Exception e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    /**
     * Returns the value of one named property, or null when the title has no such property.
     */
    private static final String getProperty_aroundBody38(TitleManager manager, Long titleID, String name) {
        if (titleID == null) {
            throw new IllegalArgumentException("Title ID cannot be null. ");
        }

        // sanity check that the title exists
        manager.verifyTitleExists(titleID);

        TitlePropertyManager tpm = TitlePropertyManager.getInstance();

        TitleProperty tp = tpm.retrieve(name, titleID, null, null);
        if (tp != null) {
            return tp.getValue();
        }
        return null;
    }

    // Runs the body in a new transaction unless a transaction is already active
    private static final Object getProperty_aroundBody39$advice(TitleManager manager, Long titleID, String name,
            TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            return getProperty_aroundBody38(manager, titleID, name);
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object object = getProperty_aroundBody38(manager, titleID, name);
            transactionManager.commit();
            return object;
        } catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Exception e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    /**
     * Stores the property when the value is non-empty. A null or empty value removes the property
     * instead, so an empty string is never stored.
     */
    private static final void setProperty_aroundBody40(TitleManager manager, Long titleID, String name, String value) {
        // sanity check that the title exists
        manager.verifyTitleExists(titleID);
        TitleProperty tp = manager.createProperty(titleID, name, value);
        if (value != null && !"".equals(value)) {
            TitlePropertyManager.getInstance().store(tp);
        } else {
            TitlePropertyManager.getInstance().remove(tp);
        }
    }

    // Runs the body in a new transaction unless a transaction is already active
    private static final Object setProperty_aroundBody41$advice(TitleManager manager, Long titleID, String name,
            String value, TransactionEnforcer aspectInstance, Transactional transactional,
            AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            setProperty_aroundBody40(manager, titleID, name, value);
            return null;
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            setProperty_aroundBody40(manager, titleID, name, value);
            Object object = null;
            transactionManager.commit();
            return object;
        } catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Exception e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    private static final ISavedTitle savePlannerTitle_aroundBody42(TitleManager manager, Title partialTitleObject,
            ITitleActionSource source) {
        if (partialTitleObject == null) {
            throw new IllegalArgumentException("Title cannot be null. ");
        }

        ISavedTitle saved;
        // A title with no id is treated as new and logs a Created metric; one with an id is an
        // update. Both paths use the same save flags.
        if (partialTitleObject.getId() == null) {
            // A new title coming from the planner
            saved = manager.saveOrRollback(partialTitleObject, null, false, false, source, "CREATED", null, false, true);
            // The metric is logged only when the save returned a title.
            if (saved != null && saved.getTitle() != null) {
                TitleUtil.buildTitleMetricsLog(saved.getTitle(), TitleOperationTypeEnum.Created);
            }
        } else {
            // An editing operation of an existing title being performed by the planner
            saved = manager.saveOrRollback(partialTitleObject, null, false, false, source, "UPDATED", null, false, true);
        }

        return saved;
    }

    // Runs the body in a new transaction unless a transaction is already active
    private static final Object savePlannerTitle_aroundBody43$advice(TitleManager manager, Title partialTitleObject,
            ITitleActionSource source, TransactionEnforcer aspectInstance, Transactional transactional,
            AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            return savePlannerTitle_aroundBody42(manager, partialTitleObject, source);
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object object = savePlannerTitle_aroundBody42(manager, partialTitleObject, source);
            transactionManager.commit();
            return object;
        } catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Exception e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    private static final ISavedTitle associateTitleToSeries_aroundBody44(TitleManager manager, Long titleID,
            Long seriesDocumentId, Long seasonAssetId, ITitleActionSource source) {
        if (titleID == null) {
            throw new IllegalArgumentException("Title ID cannot be null. ");
        }

        // The series is addressed by its asset document id, which is mapped to its title id here;
        // a document with no title is rejected.
        Long seriesTitleId = manager.getIDByAssetID(seriesDocumentId);

        // validate if the seriesDocumentId has valid series title
        if (seriesTitleId == null) {
            throw new IllegalArgumentException("No series title found for given seriesDocumentId");
        }

        // validate the partner ids of episode title and series title
        Long episodePartnerId = manager.getPartnerId(titleID);
        Long seriesPartnerId = manager.getPartnerId(seriesTitleId);

        // A partner mismatch is rejected only when both titles have a partner id; if either is
        // null the check is skipped.
        if (episodePartnerId != null && seriesPartnerId != null
                && episodePartnerId.longValue() != seriesPartnerId.longValue()) {
            throw new IllegalArgumentException("You cannot associate to a series title with different partner id");
        }

        // A season is optional. When given, it must be one of the series root asset's Season
        // targets, compared by numeric value rather than by Long identity.
        if (seasonAssetId != null) {
            // validate the seasonAssetId in series title
            Asset seriesRootAsset = manager.getAsset(seriesDocumentId);
            List<Asset> seasons = seriesRootAsset.getTargetAssets("Season");
            if (seasons.isEmpty()) {
                throw new IllegalArgumentException("Invalid seasonAssetId");
            }
            boolean isValid = false;
            for (Asset a : seasons) {
                Long assetId = a.getId();
                if (assetId.longValue() == seasonAssetId.longValue()) {
                    isValid = true;
                    break;
                }
            }
            if (!isValid) {
                throw new IllegalArgumentException("Invalid seasonAssetId");
            }
        }

        // Validation against other titles runs before the episode row is locked; the episode's own
        // state is checked only after the lock is taken.
        Title episodeTitle = manager.getForUpdate(titleID);

        // validate the episodeTitleId in DB
        TitleStatus status = episodeTitle.getStatus();
        if (status == TitleStatus.DELETED) {
            throw new IllegalArgumentException("You cannot associate a deleted title to a series title");
        }

        // Copies are rejected, as are deleted titles and titles whose root asset is itself a
        // series.
        if (episodeTitle.isCopy()) {
            throw new IllegalArgumentException("You cannot associate a site title to a series title");
        }

        Asset episodeRootAsset = episodeTitle.getAsset();

        String rootAssetType = episodeRootAsset.getAssetType();

        if ("SERIES".equalsIgnoreCase(rootAssetType)) {
            throw new IllegalArgumentException("You cannot associate a series title to another series title.");
        }

        // do the association
        ISpecHandler specHandler = SpecHandlerFactory.getInstance("TTV");
        List<TitleValidationMessage> msgs = new ArrayList<>();

        // A failed association does not abort the transaction: the error becomes a validation
        // message in the result and the index is still updated.
        try {
            specHandler.associateTitleToSeries(episodeRootAsset, seriesDocumentId, seasonAssetId);
        } catch (Exception e) {
            logger.debug("Validation Error: ", e);
            TitleValidationMessage msg = TitleValidationMessage.createErrorAssetMessage("Package", "", e.getMessage());
            msgs.add(msg);
        }

        manager.updateTitleInES(episodeTitle);

        return new SaveResult(episodeTitle, msgs);
    }

    // Runs the body in a new transaction unless a transaction is already active
    private static final Object associateTitleToSeries_aroundBody45$advice(TitleManager manager, Long titleID,
            Long seriesDocumentId, Long seasonAssetId, ITitleActionSource source,
            TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            return associateTitleToSeries_aroundBody44(manager, titleID, seriesDocumentId, seasonAssetId, source);
        }
        try {
            transactionManager.begin();
            AroundClosure closure = aroundClosure;
            Transactional transactional1 = transactional;
            Object object = associateTitleToSeries_aroundBody44(manager, titleID, seriesDocumentId, seasonAssetId,
                    source);
            transactionManager.commit();
            return object;
        } catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                transactionManager.rollback();
            } catch (Exception e1) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new TransactionalException(e);
        }
    }

    /**
     * Clears the series and season link by associating with null values.
     */
    private static final void dissociateTitleFromSeries_aroundBody46(TitleManager manager, Long titleID) {
        if (titleID == null) {
            throw new IllegalArgumentException("Title ID cannot be null. ");
        }
        Title episodeTitle = manager.getForUpdate(titleID);

        // validate the episodeTitleId in DB
        TitleStatus status = episodeTitle.getStatus();
        if (status == TitleStatus.DELETED) {
            throw new IllegalArgumentException("You cannot dissociate a deleted title");
        }

        Asset episodeRootAsset = episodeTitle.getAsset();

        // do the dissociation
        ISpecHandler specHandler = SpecHandlerFactory.getInstance("TTV");
        List<TitleValidationMessage> msgs = new ArrayList<>();

        // Unlike association, only MetadataException is caught here, and it is rethrown as
        // TitleValidationException, so a failed dissociation rolls back an owned transaction and
        // skips the index update.
        try {
            specHandler.associateTitleToSeries(episodeRootAsset, null, null);
        } catch (MetadataException e) {
            logger.debug("Validation Error: ", e);
            TitleValidationMessage msg = TitleValidationMessage.createErrorAssetMessage("Package", "", e.getMessage());
            msgs.add(msg);
            throw new TitleValidationException(msgs);
        }
        manager.updateTitleInES(episodeTitle);
    }
}
