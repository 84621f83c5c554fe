/*
 * Converts titles to XML metadata documents and back, handing the conversion to the spec handler
 * of a Specification. Outgoing documents are built with a given specification, with the internal
 * specification, or with a Binder for the TTV form. An incoming document must be in the internal
 * specification. It is merged, without saving, into a single root asset, and that asset is
 * attached either to the stored title that already owns its asset id or to a new Title.
 * getTitleIDs resolves each root identifier in a document to a stored title id. The specification
 * manager is fetched from the service registry on each use, while the TitleManager is supplied at
 * construction.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.Binder;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class TitleDocumentManager implements ITitleDocumentManager {

    /**
     * Maps asset ids to stored title ids and loads existing titles.
     */
    private final TitleManager titleManager;

    public TitleDocumentManager(TitleManager titleManager) {
        this.titleManager = titleManager;
    }

    /**
     * @see com.sysavio.watchpoint.pmm.title.ITitleDocumentManager.getDocument(com.sysavio.watchpoint.pmm.entities.Title,
     *      com.sysavio.watchpoint.pmm.title.conf.Specification)
     */
    @Override
    @Transactional
    public Document getDocument(Title title, Specification specification) throws TitleDocumentActionException {
        try {
            // The caller's specification decides the format; its handler converts the title's
            // asset directly.
            ISpecHandler specHandler = specification.getSpecHandler();
            return specHandler.convertAssetToXMLDocument(title.getAsset());
        } catch (TranslationException te) {
            // A translation failure becomes TDM-001, and the cause's localized message is its
            // parameter.
            TitleDocumentActionException e = new TitleDocumentActionException("TDM-001", te);
            e.getParameters().add(te.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * @see com.sysavio.watchpoint.pmm.title.ITitleDocumentManager.getDocument(com.sysavio.watchpoint.pmm.entities.Title)
     */
    @Override
    public Document getDocument(Title title) {
        // With no specification given, the TTV form is returned.
        return getTTVDocument(title);
    }

    /**
     * @see com.sysavio.watchpoint.pmm.title.ITitleDocumentManager.getTTVDocument(com.sysavio.watchpoint.pmm.entities.Title)
     */
    @Override
    public Document getTTVDocument(Title title) {
        if (title == null) {
            throw new IllegalArgumentException("title can't be null");
        }
        // A fresh Binder is made on each call to bind the title's asset into a document.
        Binder ttvXMLBinder = new Binder();
        return ttvXMLBinder.bind(title.getAsset());
    }

    /**
     * @see com.sysavio.watchpoint.pmm.title.ITitleDocumentManager.getECMFDocument(com.sysavio.watchpoint.pmm.entities.Title)
     */
    @Override
    public Document getECMFDocument(Title title) throws TitleDocumentActionException {
        if (title == null) {
            throw new IllegalArgumentException("title can't be null");
        }

        // The internal specification is used for every title, whatever the title holds.
        Specification internalSpecification = getSpecificationManager().getInternalSpecification();
        ISpecHandler specHandler = internalSpecification.getSpecHandler();
        Document result = null;
        try {
            result = specHandler.convertAssetToXMLDocument(title.getAsset());
        } catch (TranslationException e) {
            String msg = "Failed to convert title[" + title.getId() + "] to the internal specification metadata document, error: "
                    + e.getLocalizedMessage();
            // This always throws, so result is returned only when the conversion succeeded.
            raiseDocumentActionException("TDM-001", msg, e);
        }

        return result;
    }

    /**
     * @see com.sysavio.watchpoint.pmm.title.ITitleDocumentManager.getTitle(org.w3c.dom.Document)
     */
    @Override
    @Transactional
    public Title getTitle(Document document) throws TitleDocumentActionException {
        // only the internal specification is supported for now.
        Specification internalSpecification = getSpecificationManager().getInternalSpecification();
        // A document in any other specification is rejected with TDM-001 before any merge is
        // tried.
        if (!internalSpecification.isSpecificationDocument(document)) {
            String msg = "The metadata document must be in the internal specification format.";
            raiseDocumentActionException("TDM-001", msg, null);
        }

        // get the root asset
        Asset rootAsset = getAssetForDocument(document, internalSpecification);
        // try to get title from DB
        Long titleId = titleManager.getIDByAssetID(rootAsset.getId());
        // A known asset id loads the stored title; otherwise a new Title is made. Either way its
        // asset is replaced by the merged one, and nothing is persisted here.
        Title result = titleId != null ? titleManager.get(titleId) : new Title();
        result.setAsset(rootAsset);

        return result;
    }

    /**
     * Converts the document into its single root asset using the given specification, without saving it.
     */
    private Asset getAssetForDocument(Document document, Specification specification) throws TitleDocumentActionException {
        // Don't validate strictly for titles
        document.setStrictErrorChecking(false);

        ISpecHandler specHandler = specification.getSpecHandler();
        List<Asset> assets = null;
        try {
            // The handler turns the document into assets without persisting them.
            assets = specHandler.mergeWithoutSave(document);
        } catch (MetadataException e) {
            String msg = "Failed to convert document into a title: " + e.getLocalizedMessage();
            raiseDocumentActionException("TDM-001", msg, e);
        }

        // This is reached only if the merge did not throw, because raiseDocumentActionException
        // always throws. A document yielding 0 or 2 assets fails with TDM-001, and the message
        // reports the count.
        if (assets.size() != 1) {
            String msg = "The metadata document should contain only 1 root asset, found " + assets.size();
            raiseDocumentActionException("TDM-001", msg, null);
        }
        Asset rootAsset = assets.get(0);

        // A list of one null entry still passes the size check, so the entry itself is checked.
        if (rootAsset == null) {
            String msg = "The root asset found in the metadata document is null.";
            raiseDocumentActionException("TDM-001", msg, null);
        }
        return rootAsset;
    }

    /**
     * @see com.sysavio.watchpoint.pmm.title.ITitleDocumentManager.getTitleIDs(org.w3c.dom.Document)
     */
    @Override
    @Transactional
    public List<Long> getTitleIDs(Document document) throws TitleDocumentActionException {
        // check if document is in internal specification. If it is, use internal spec handler.
        // If not, look up the spec handler of the specification matching the document.
        List<Long> result = new ArrayList<Long>();
        ISpecificationManager manager = getSpecificationManager();
        ISpecHandler handler;
        // The internal specification is tried first; otherwise the specification matching the
        // document supplies the handler.
        if (manager.isInternalSpecificationDocument(document)) {
            handler = manager.getInternalSpecification().getSpecHandler();
        } else {
            handler = getSpecHandler(document);
        }

        // Null when no specification matches the document, which is reported as TDM-002.
        if (handler == null) {
            String msg = "Failed to identify the specification for metadata document. Check your license or the specification plugin(s).";
            raiseDocumentActionException("TDM-002", msg, null);
        }

        try {
            // One entry is added per identifier, in the handler's order. Unresolved identifiers
            // add null, so the list can hold nulls and is as long as the identifier list.
            for (IIdentifier id : handler.getIdentifiers(document)) {
                result.add(getTitleID(id));
            }
        } catch (MetadataException e) {
            String msg = "Failed to get the root asset identifiers from the metadata document in specification[" + handler.getSpecName()
                    + "]: " + e.getLocalizedMessage();
            raiseDocumentActionException("TDM-002", msg, e);
        }

        return result;
    }

    /**
     * Gets the spec handler of the specification matching the document, or null if no specification matches.
     */
    private ISpecHandler getSpecHandler(Document document) {
        ISpecificationManager specificationManager = getSpecificationManager();
        Specification specification = specificationManager.getSpecificationForDocument(document);
        // A null specification gives a null handler, which the caller reports.
        return specification != null ? specification.getSpecHandler() : null;
    }

    /**
     * get titleID from local db, using id.getAssetTTVId().getId()
     */
    private Long getTitleID(IIdentifier id) {
        try {
            // A null or invalid identifier maps to null rather than failing the whole document.
            if (id == null || !id.isValidIdentifier()) {
                return null;
            }

            TTVId ttvId = id.getAssetTTVId();
            // A missing TTV id, or no stored title for the asset, gives null. A SearchException
            // also gives null, so a failed lookup looks the same as an absent title.
            return ttvId != null ? titleManager.getIDByAssetID(ttvId.getId()) : null;
        } catch (SearchException e) {
            return null;
        }
    }

    private ISpecificationManager getSpecificationManager() {
        // Looked up on every call, not cached.
        return ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
    }

    /**
     * Throws a TitleDocumentActionException with the given code, message and cause.
     */
    private void raiseDocumentActionException(String code, String message, Throwable cause) throws TitleDocumentActionException {
        TitleDocumentActionException error = new TitleDocumentActionException(code, message, cause);
        // The message becomes both the exception text and its first parameter.
        error.getParameters().add(message);
        throw error;
    }

}
