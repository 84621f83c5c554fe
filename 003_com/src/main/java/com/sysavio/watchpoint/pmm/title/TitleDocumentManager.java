/*
 * Converts between Title entities and XML metadata documents in both directions.
 * getDocument(Title, Specification), getTitle and getTitleIDs each pass their work to a static
 * helper that finds the JTA TransactionManager through JNDI. That helper begins and commits a
 * transaction only when none is active; otherwise it runs inside the caller's transaction. Each of
 * these three methods reads its own @Transactional annotation by reflection once, caches it in a
 * static field and hands it to the helper. Document building uses a specification's handler; title
 * building accepts only internal-specification documents and links the root asset to an existing
 * title through TitleManager. ID listing returns one entry per identifier, nulls included.
 * getTTVDocument and getECMFDocument convert directly, with no transaction handling.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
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

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.aspectj.runtime.internal.AroundClosure;
import org.w3c.dom.Document;

/**
 * Implementation of a manager for converting Titles to XML metadata Documents
 * and vice versa.
 */
public class TitleDocumentManager implements
		ITitleDocumentManager {

	/**
	 * Maps a root asset ID to a title ID and loads existing titles by that ID.
	 */
	private final TitleManager titleManager;

	/* Cached @Transactional annotations of the transactional methods */
	private static Annotation documentAnnotation;
	/**
	 * Each cache starts null and is filled on the first call of its method; concurrent first calls
	 * each repeat the lookup and store the same annotation.
	 */
	private static Annotation titleAnnotation;
	private static Annotation titleIDsAnnotation;

	/**
	 * Constructor for TitleDocumentManager.
	 * 
	 * @param titleManager the titleManager to set
	 */
	public TitleDocumentManager(TitleManager titleManager) {
		super();
		this.titleManager = titleManager;
	}

	/**
	 * Returns the metadata document of the Title in the given specification,
	 * converted within a transaction.
	 */
	@Transactional
	public Document getDocument(Title t, Specification spec)
			throws TitleDocumentActionException {
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = documentAnnotation;
			// The reflective lookup runs only while the cache is empty. The name and parameter
			// types must match this method's declaration, or getDeclaredMethod throws
			// NoSuchMethodException, which the catch below rethrows unchanged.
			if (annotation == null) {
				annotation = TitleDocumentManager.class
						.getDeclaredMethod("getDocument", Title.class, Specification.class)
						.getAnnotation(Transactional.class);
				documentAnnotation = annotation;
			}
			return (Document) buildDocumentInTransaction(this, t, spec,
					enforcer, (Transactional) annotation, null);
		} catch (Throwable e) {
			// rethrow throws the caught Throwable itself, so TitleDocumentActionException and
			// runtime exceptions reach the caller as they are; the throw keyword only ends the
			// method without a return value.
			throw rethrow(e);
		}
	}

	/**
	 * Returns the metadata document of the passed in Title in TTV XML format.
	 */
	public Document getDocument(Title t) {
		// No Specification is involved and no transaction is started; the title's asset is bound
		// straight to TTV XML.
		return getTTVDocument(t);
	}
	/**
	 * Return Document object in TTV XML format.
	 * 
	 * @param t the Title
	 * @return Document
	 */
	
	public Document getTTVDocument(Title t) {
        // In: Title t return: ttv xml as a Document.
		
		if (t == null) {
			throw new IllegalArgumentException("title can't be null");
		}

		Binder ttvXMLBinder = new Binder();
		Document d=ttvXMLBinder.bind(t.getAsset()) ;
		
		
		return d;
		
		
	}
	
	public Document getECMFDocument(Title t) throws TitleDocumentActionException {
		// In: Title t return: internal specification xml as a Document.
		
		if (t == null) {
			throw new IllegalArgumentException("title can't be null");
		}

		// The internal specification comes from the registry lookup on every call.
		Specification spec = this.getSpecificationManager().getInternalSpecification();
		ISpecHandler specHandler = spec.getSpecHandler();
		Document d=null;
		try {
			d= specHandler.convertAssetToXMLDocument(t.getAsset());
		} catch (TranslationException e) {
			StringBuilder sb= new StringBuilder("Failed to convert title[").append(t.getId()).append("] to the internal specification metadata document, error: ").append(e.getLocalizedMessage());
			// raiseDocumentActionException always throws, so d is returned only after a successful
			// conversion.
			this.raiseDocumentActionException("TDM-001", sb.toString(), e);
		}
		
		return d;
	}
	/**
	 * Returns a Title of the media based on the internal specification
	 * document.
	 * 
	 * @see com.sysavio.watchpoint.pmm.title.ITitleDocumentManager#getTitle(org.w3c.dom.Document)
	 */
	@Transactional
	public Title getTitle(Document doc) throws TitleDocumentActionException {
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = titleAnnotation;
			if (annotation == null) {
				annotation = TitleDocumentManager.class
						.getDeclaredMethod("getTitle", Document.class)
						.getAnnotation(Transactional.class);
				titleAnnotation = annotation;
			}
			// The helper returns Object, so the result is cast back to Title here.
			return (Title) buildTitleInTransaction(this, doc, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private Asset getAssetForDocument(Document doc, Specification spec)
			throws TitleDocumentActionException {
		
		// Strict DOM error checking is switched off on the caller's own document, and it stays off
		// after this method returns.
		doc.setStrictErrorChecking(false);
		
		ISpecHandler specHandler = spec.getSpecHandler();

		List assets = null;
		try {
			assets = specHandler.mergeWithoutSave(doc);

		} catch (MetadataException e) {
			StringBuilder sb = new StringBuilder(
					"Failed to convert document into a title: ").append(e
					.getLocalizedMessage());
			this.raiseDocumentActionException("TDM-001", sb.toString(), e);
		}

		// Each raise call throws, so checking stops at the first failure; a document that yields
		// two roots fails with the message ending "found 2".
		if (assets.size() != 1) {
			StringBuilder sb = new StringBuilder(
					"The metadata document should contain only 1 root asset, found ")
					.append(assets.size());
			this.raiseDocumentActionException("TDM-001", sb.toString(), null);
		}

		Asset rootAsset = (Asset) assets.get(0);
		if (rootAsset == null) {
			StringBuilder sb = new StringBuilder(
					"The root asset found in the metadata document is null.");
			this.raiseDocumentActionException("TDM-001", sb.toString(), null);
		}

		return rootAsset;
	}

	/**
	 * Returns a list of the title IDs for the root assets identified in the
	 * document. An entry is null if no title exists for its asset.
	 * 
	 * @see com.sysavio.watchpoint.pmm.title.ITitleDocumentManager#getTitleIDs(org.w3c.dom.Document)
	 */
	@Transactional
	public List<Long> getTitleIDs(Document doc)
			throws TitleDocumentActionException {
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = titleIDsAnnotation;
			if (annotation == null) {
				annotation = TitleDocumentManager.class
						.getDeclaredMethod("getTitleIDs", Document.class)
						.getAnnotation(Transactional.class);
				titleIDsAnnotation = annotation;
			}
			return (List) buildTitleIDsInTransaction(this, doc, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Null when no specification recognises the document; buildTitleIDs turns that into a TDM-002
	 * error.
	 */
	private ISpecHandler getSpecHandler(Document doc) {
		ISpecificationManager specificationManager = this
				.getSpecificationManager();
		Specification spec = specificationManager
				.getSpecificationForDocument(doc);

		return (spec != null) ? spec.getSpecHandler() : null;
	}

	/**
	 * Returns null when the identifier is null or invalid, has no TTV id, or the search fails, so
	 * one unmatched identifier does not abort the whole list. The TTV id string is parsed with
	 * Long.valueOf, and a NumberFormatException from it is not caught here.
	 */
	private Long getTitleID(IIdentifier id) {

		try {
			if (id == null || !id.isValidIdentifier()) {
				return null;
			}
			TTVId ttvId = id.getAssetTTVId();
			return ttvId != null ? this.titleManager.getIDByAssetID(Long
					.valueOf(ttvId.getId())) : null;

		} catch (SearchException e) {
			return null;
		}

	}

	private ISpecificationManager getSpecificationManager() {
		return ((ISpecificationManager) ServiceRegistry.getDefault().lookup(
				ISpecificationManager.class));
	}

	private void raiseDocumentActionException(String code, String message,
			Throwable cause) throws TitleDocumentActionException {
		final TitleDocumentActionException e = new TitleDocumentActionException(
				code, message, cause);
		// The message serves both as the exception text and as its first parameter.
		e.getParameters().add(message);
		throw e;
	}

	/**
	 * Converts the Title's asset into a document of the given specification.
	 */
	private static final Document buildDocument(
			TitleDocumentManager manager, Title title,
			Specification specification) throws TitleDocumentActionException {
		try {
			// A TranslationException becomes TDM-001, with its localized message added as the
			// exception's parameter.
			ISpecHandler specHandler = specification.getSpecHandler();
			final Document doc = specHandler
					.convertAssetToXMLDocument(title.getAsset());
			return doc;
		} catch (TranslationException te) {
			final TitleDocumentActionException e = new TitleDocumentActionException(
					"TDM-001", te);
			e.getParameters().add(te.getLocalizedMessage());
			throw e;
		}
	}

	/**
	 * Transaction boundary for getDocument. If getTransaction() returns null, this call owns the
	 * transaction, begins it and commits it. Otherwise the conversion runs inside the caller's
	 * transaction, and commit or rollback is left to the caller. If the JNDI lookup fails, a
	 * runtime exception passes through unchanged and a checked one is wrapped in RuntimeException.
	 */
	private static final Object buildDocumentInTransaction(
			TitleDocumentManager manager, Title title,
			Specification specification,
			TransactionEnforcer aspectInstance,
			Transactional transactional,
			AroundClosure theClosure) throws TitleDocumentActionException {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			Context namingContext = new InitialContext();
			transactionManager = (TransactionManager) namingContext
					.lookup("java:/TransactionManager");

			isTransactionOwner = transactionManager.getTransaction() == null;

		} catch (RuntimeException e) {
			throw e;

		} catch (Exception e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}

		// Joining branch: exceptions from buildDocument propagate unchanged and no rollback is
		// issued here.
		if (!isTransactionOwner) {
			AroundClosure closure = theClosure;
			Transactional transactionalValue = transactional;
			return buildDocument(manager, title, specification);

		} else {
			try {
				transactionManager.begin();

				final AroundClosure closure = theClosure;
				Transactional transactionalValue = transactional;
				final Object object = buildDocument(manager, title, specification);

				// Commit runs only after building succeeds; an exception thrown by commit itself
				// also takes the rollback path below.
				transactionManager.commit();
				return object;

			} catch (Exception e) {
				// Any failure, including a conversion error or a failed commit, is logged and then
				// rolled back. A rollback failure is only logged, so the exception that propagates
				// is always the original one.
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Transaction Rollback", e);
				try {
					transactionManager.rollback();

				} catch (Exception e1) {
					TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
							.error(
									"Exception rolling back the transaction",
									e1);
				}
				if (e instanceof RuntimeException) {
					throw (RuntimeException) e;
				}
				// In the owning branch, checked exceptions leave wrapped in
				// TransactionalException; the joining branch lets them propagate unwrapped.
				throw new TransactionalException(e);
			}
		}
	}

	/**
	 * Only internal-specification documents are accepted. The merged root asset is matched to a
	 * title by asset ID: if one exists, that title is loaded and given the new asset; otherwise a
	 * new Title holding the asset is returned.
	 */
	private static final Title buildTitle(TitleDocumentManager manager,
			Document doc) throws TitleDocumentActionException, SearchException {
		ISpecificationManager specificationManager = manager
				.getSpecificationManager();

		Specification spec = specificationManager
				.getInternalSpecification();
		if (!spec.isSpecificationDocument(doc)) {
			StringBuilder sb = new StringBuilder(
					"The metadata document must be in the internal specification format.");
			manager.raiseDocumentActionException("TDM-001", sb
					.toString(), null);
		}

		Asset rootAsset = manager.getAssetForDocument(doc, spec);

		// A null titleID means no title exists yet for this asset, and that selects the new-Title
		// branch below.
		Long titleID = manager.titleManager.getIDByAssetID(rootAsset.getId());

		Title title = (titleID != null) ? manager.titleManager
				.get(titleID) : new Title();
		title.setAsset(rootAsset);

		return title;
	}

	/**
	 * Same owner-or-join transaction pattern as buildDocumentInTransaction, with rollback and
	 * wrapping rules unchanged, applied to buildTitle.
	 */
	private static final Object buildTitleInTransaction(
			TitleDocumentManager manager, Document doc,
			TransactionEnforcer aspectInstance,
			Transactional transactional,
			AroundClosure theClosure) throws TitleDocumentActionException, SearchException {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			Context namingContext = new InitialContext();
			transactionManager = (TransactionManager) namingContext
					.lookup("java:/TransactionManager");

			isTransactionOwner = transactionManager.getTransaction() == null;

		} catch (RuntimeException e) {
			throw e;

		} catch (Exception e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}

		if (!isTransactionOwner) {
			AroundClosure closure = theClosure;
			Transactional transactionalValue = transactional;
			return buildTitle(manager, doc);

		} else {
			try {
				transactionManager.begin();

				final AroundClosure closure = theClosure;
				Transactional transactionalValue = transactional;
				final Object object = buildTitle(manager, doc);

				transactionManager.commit();
				return object;

			} catch (Exception e) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Transaction Rollback", e);
				try {
					transactionManager.rollback();

				} catch (Exception e1) {
					TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
							.error(
									"Exception rolling back the transaction",
									e1);
				}
				if (e instanceof RuntimeException) {
					throw (RuntimeException) e;
				}
				throw new TransactionalException(e);
			}
		}
	}

	/**
	 * The handler is the internal specification's handler when the document is in that format;
	 * otherwise it belongs to whichever specification recognises the document. Positions in the
	 * result follow identifier order: three identifiers where only the second maps to title 42
	 * give [null, 42, null].
	 */
	private static final List buildTitleIDs(
			TitleDocumentManager manager, Document doc) throws TitleDocumentActionException {
		List ids = new ArrayList();

		ISpecificationManager specificationManager = manager.getSpecificationManager();

		ISpecHandler specHandler = null;
		if (specificationManager.isInternalSpecificationDocument(doc)) {
			Specification spec = specificationManager
					.getInternalSpecification();
			specHandler = spec.getSpecHandler();

		} else {
			specHandler = manager.getSpecHandler(doc);
		}

		// The raise call throws, so specHandler is non-null from here on.
		if (specHandler == null) {
			String message = "Failed to identify the specification for metadata document. Check your license or the specification plugin(s).";

			manager.raiseDocumentActionException("TDM-002", message, null);
		}

		try {
			final Collection identifiers = specHandler.getIdentifiers(doc);

			for (Iterator iter = identifiers.iterator(); iter.hasNext();) {
				final IIdentifier id = (IIdentifier) iter.next();

				final Long titleID = manager.getTitleID(id);
				/*
				 * Add regardless if titleID is null or not because it is
				 * needed for the index position
				 */
				ids.add(titleID);
			}

		} catch (MetadataException e) {
			// A failure while reading identifiers is reported as TDM-002 and names the handler's
			// specification.
			StringBuilder sb = new StringBuilder(
					"Failed to get the root asset identifiers from the metadata document in specification["
							).append(specHandler.getSpecName()).append("]: ").append(e.getLocalizedMessage());

			manager.raiseDocumentActionException("TDM-002", sb
					.toString(), e);
		}

		return ids;
	}

	/**
	 * Same owner-or-join transaction pattern as buildDocumentInTransaction, applied to
	 * buildTitleIDs; getTitleIDs casts the returned Object back to a List.
	 */
	private static final Object buildTitleIDsInTransaction(
			TitleDocumentManager manager, Document doc,
			TransactionEnforcer aspectInstance,
			Transactional transactional,
			AroundClosure theClosure) throws TitleDocumentActionException {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			Context namingContext = new InitialContext();
			transactionManager = (TransactionManager) namingContext
					.lookup("java:/TransactionManager");

			isTransactionOwner = transactionManager.getTransaction() == null;

		} catch (RuntimeException e) {
			throw e;

		} catch (Exception e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}

		if (!isTransactionOwner) {
			AroundClosure closure = theClosure;
			Transactional transactionalValue = transactional;
			return buildTitleIDs(manager, doc);

		} else {
			try {
				transactionManager.begin();

				final AroundClosure closure = theClosure;
				Transactional transactionalValue = transactional;
				final Object object = buildTitleIDs(manager, doc);

				transactionManager.commit();
				return object;

			} catch (Exception e) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Transaction Rollback", e);
				try {
					transactionManager.rollback();

				} catch (Exception e1) {
					TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
							.error(
									"Exception rolling back the transaction",
									e1);
				}
				if (e instanceof RuntimeException) {
					throw (RuntimeException) e;
				}
				throw new TransactionalException(e);
			}
		}
	}

	/**
	 * Rethrows the given throwable unchanged, whether checked or not.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the type parameter is unchecked and erased, so the original throwable is
		// thrown unchanged, even a checked one the caller never declared. Callers write throw
		// rethrow(e) so the calling method needs no return after it.
		throw (T) thrown;
	}

}
