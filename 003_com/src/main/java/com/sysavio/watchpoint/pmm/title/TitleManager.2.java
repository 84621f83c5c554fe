package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.content.util.ContentServerException;
import com.ericsson.cms.content.util.ContentServerUtil;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.watchpoint.pmm.entities.TitleResource;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Document;

/**
 * <p>
 * Services for working with {@link Title} objects.
 * </p>
 */
public class TitleManager implements ITitleManager {

    /** Logger. */
    private static final Logger logger = Logger.getLogger(TitleManager.class);

	/** The persistence service to use **/
	private ITitlePersistenceService titlePersistenceService;

	/** The title status service to use **/ 
    private ITitleStatusService statusService;

    /** Responsible for managing Assets **/
    private ITitleAssetManager titleAssetManager;
        
    /** Responsible for constructing and/or deconstructing Titles to/from XML documents. **/
    private ITitleDocumentManager titleDocumentManager;


	/**
	 * Built fresh in start, so it is null until start has run.
	 */
	private TitleValidator titleValidator;
	
	/**
	 * Built fresh in start alongside the other helpers.
	 */
	private TitleThumbnailHandler thumbnailHandler;

    /**
     * Looked up in start and required by getPhysicalFilesUrls for the shared-path check.
     */
    private ITitleSearchService titleSearchService;

    /* Cached @Transactional annotations of the advised methods, looked up lazily */
    private static Annotation ajc$anno$8;
    /**
     * One static cache per advised method, each filled on that method's first call.
     */
    private static Annotation ajc$anno$9;
    private static Annotation ajc$anno$10;
    private static Annotation ajc$anno$11;
    private static Annotation ajc$anno$12;
    private static Annotation ajc$anno$13;
    private static Annotation ajc$anno$14;
    private static Annotation ajc$anno$15;
    private static Annotation ajc$anno$16;
    private static Annotation ajc$anno$17;
    private static Annotation ajc$anno$18;
    private static Annotation ajc$anno$19;
    private static Annotation ajc$anno$20;
    private static Annotation ajc$anno$21;

	@Transactional
    public Title get(Long titleID, boolean ignoreDraft) {
        try {
            // Delegates to the woven transaction advice
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            // The Transactional annotation is looked up by reflection only on the first call and
            // then cached in a static field. Two threads may both do the lookup, which only
            // repeats the same result.
            Annotation annotation = ajc$anno$8;
            if (annotation == null) {
                // The name and parameter types here must match this method's signature exactly. If
                // they differ, getDeclaredMethod throws NoSuchMethodException, which reaches the
                // caller through rethrow$.
                annotation = TitleManager.class.getDeclaredMethod("get", Long.class, boolean.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$8 = annotation;
            }
            // The returned Object is cast to Title, so the advice must return the title or null.
            return (Title) get_aroundBody17$advice(this, titleID, ignoreDraft, enforcer, (Transactional) annotation,
                    null);
        } catch (Throwable undeclared$) {
            // Every Throwable, including checked ones this method does not declare, is passed
            // through rethrow$ so callers never need a throws clause for it.
            throw rethrow$(undeclared$);
        }
    }

    @Override
    @Transactional
    public Title getForUpdate(Long titleID) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$9;
            if (annotation == null) {
                // This lookup must stay in step with the getForUpdate signature, because a rename
                // or a parameter change breaks it only at run time.
                annotation = TitleManager.class.getDeclaredMethod("getForUpdate", Long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$9 = annotation;
            }
            return (Title) getForUpdate_aroundBody19$advice(this, titleID, enforcer, (Transactional) annotation, null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    @Transactional
    public Title get(Long titleID, String version) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$10;
            if (annotation == null) {
                // Two overloads of get exist, so the parameter types (Long, String) are what
                // select this one.
                annotation = TitleManager.class.getDeclaredMethod("get", Long.class, String.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$10 = annotation;
            }
            return (Title) get_aroundBody21$advice(this, titleID, version, enforcer, (Transactional) annotation, null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

	@Transactional
	@Deprecated
    public Title getWithHistory(Long titleID) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$11;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("getWithHistory", Long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$11 = annotation;
            }
            return (Title) getWithHistory_aroundBody23$advice(this, titleID, enforcer, (Transactional) annotation,
                    null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    @Transactional
    public Long getIDByAssetID(Long rootAssetID) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$12;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("getIDByAssetID", Long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$12 = annotation;
            }
            return (Long) getIDByAssetID_aroundBody25$advice(this, rootAssetID, enforcer, (Transactional) annotation,
                    null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    @Transactional
    public boolean isActive(Long titleID) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$13;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("isActive", Long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$13 = annotation;
            }
            // The advice returns a boxed Object, and Conversions.booleanValue unwraps it into the
            // primitive return value.
            return Conversions.booleanValue(isActive_aroundBody27$advice(this, titleID, enforcer,
                    (Transactional) annotation, null));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Transactional
    public boolean isExisting(Long titleID) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$14;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("isExisting", Long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$14 = annotation;
            }
            // The result is unwrapped from the advice's Object in the same way as in isActive.
            return Conversions.booleanValue(isExisting_aroundBody29$advice(this, titleID, enforcer,
                    (Transactional) annotation, null));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Transactional
    public void verifyTitleExists(Long titleID) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$15;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("verifyTitleExists", Long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$15 = annotation;
            }
            // The advice result is discarded because this method returns nothing. Any failure
            // surfaces only as a thrown exception.
            verifyTitleExists_aroundBody31$advice(this, titleID, enforcer, (Transactional) annotation, null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    @Transactional
    public List<TitleValidationMessage> validate(Title title, boolean draft) throws TitleValidationException {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$16;
            if (annotation == null) {
                // The boolean.class parameter must be the primitive class, not Boolean.class, for
                // getDeclaredMethod to find this overload.
                annotation = TitleManager.class.getDeclaredMethod("validate", Title.class, boolean.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$16 = annotation;
            }
            // The raw List cast relies on the advice returning a list of TitleValidationMessage.
            return (List) validate_aroundBody33$advice(this, title, draft, enforcer, (Transactional) annotation, null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

	public File createDerivedFile() {
		return titleAssetManager.createDerivedFile();
	}

	@Override
	public File createOriginalFile() {
		return titleAssetManager.createOriginalFile();
	}

	public Set<String> getFileLookupKeys(Asset asset) {
		return titleAssetManager.getFileLookupKeys(asset);
	}

	public String getFileLookupKey(File file) {
		return titleAssetManager.getFileLookupKey(file);
	}

	public File getFileWithLookupKey(Asset asset, String fileLookupKey) {
		return titleAssetManager.getFileWithLookupKey(asset, fileLookupKey);
	}

	public Collection<File> getFilesWithoutLookupKey(Asset asset) {
		return titleAssetManager.getFilesWithoutLookupKey(asset);
	}

	public void filterFiles(Asset asset, Set<String> fileLookupKeys) {
		titleAssetManager.filterFiles(asset, fileLookupKeys);
	}

	public void filterFiles(Asset asset, String fileLookupKey) {
		titleAssetManager.filterFiles(asset, fileLookupKey);
	}

	public void updateWithFileMetadata(Asset asset, String fileMetadataKey) throws MetadataException {
		titleAssetManager.updateWithFileMetadata(asset, fileMetadataKey);
	}

	@Override
	public void setLookupKey(File file, String fileMetadataKey) {
		titleAssetManager.setLookupKey(file, fileMetadataKey);
	}

	public Document getDocument(Title title, Specification spec) throws TitleDocumentActionException {
		return titleDocumentManager.getDocument(title, spec);
	}

	@Deprecated
	public Document getDocument(Title title) throws TitleDocumentActionException {
		return titleDocumentManager.getDocument(title);
	}

	public Document getTTVDocument(Title title) throws TitleDocumentActionException {
		return titleDocumentManager.getTTVDocument(title);
	}

	public Document getECMFDocument(Title title) throws TitleDocumentActionException {
		return titleDocumentManager.getECMFDocument(title);
	}

	public Title getTitle(Document doc) throws TitleDocumentActionException {
		return titleDocumentManager.getTitle(doc);
	}

    @Override
    public List<Long> getTitleIDs(Document doc) throws TitleDocumentActionException {
        return titleDocumentManager.getTitleIDs(doc);
    }

    @Override
    public String getServiceName() {
        return "Title Manager Service";
    }

    @Override
    public void start() {
    	// The persistence and search services come from the default ServiceRegistry, so they must
    	// be registered before start runs. Otherwise the calls that use them later fail.
    	this.titlePersistenceService = getService(ITitlePersistenceService.class);
        this.statusService = new TitleStatusService();
		this.titleValidator = new TitleValidator();
		this.titleAssetManager = new TitleAssetManager();
		// The document manager is given this manager. It should be built after the other
		// collaborators so it can reach them through this instance.
		this.titleDocumentManager = new TitleDocumentManager(this);
		this.thumbnailHandler = new TitleThumbnailHandler();
        this.titleSearchService = getService(ITitleSearchService.class);
    }

    @Override
    public void stop() {
    }

    /**
     * @param serviceClass
     * @return The service instance of the given type.
     */
    private <T extends Service> T getService(Class<T> serviceClass) {
        // The lookup result is cast to T without a check, so a registry entry of the wrong type
        // fails only where the result is used.
        return (T) ServiceRegistry.getDefault().lookup(serviceClass);
    }

	@Transactional
	public ISavedTitle retire(Long titleID, ITitleActionSource source) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$17;
            if (annotation == null) {
                // This lookup must stay in step with the retire signature, including the
                // ITitleActionSource parameter type.
                annotation = TitleManager.class.getDeclaredMethod("retire", Long.class, ITitleActionSource.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$17 = annotation;
            }
            // Every transactional method follows the same pattern and owns a separate cache field.
            // A new method needs its own field rather than a shared one.
            return (ISavedTitle) retire_aroundBody35$advice(this, titleID, source, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
	}

    /**
     * assemble a list of file paths for all asset's physical files and all history files
     * @param title
     * @return a list of file paths
     */
    public Set<String> getPhysicalFilesUrls(Title title) {
        
        // build a list of physical file urls, skipping files shared with other copies
        List<File> allFiles = title.getAllFiles();
        Set<String> urls = new HashSet<String>();

        for (File file : allFiles) {
            // A URL is kept only when the search service reports it is not shared by all copies of
            // this title id. This keeps a file that other copies still point to out of the set
            // that collectFilesToDelete hands on.
            if (!titleSearchService.isSharedFilePathAllcopies(file.getURL(), title.getId())) {
                urls.add(file.getURL());
            }
        }
        // Old revision URLs are added without the shared-path check above, so a URL from an
        // earlier revision is collected even if another copy uses it.
        collectOldRevisionFiles(title, urls);
        
        return urls;
    }
    
    /**
     * collect old file revisions from database.
     * @param title the title to remove files
     * @param urls urls gathered from file object of the title
     */
    private void collectOldRevisionFiles(Title title, Set<String> urls) {
    	ISpecHandler handler = SpecHandlerFactory.getInstance("TTV"); 
    	AssetSearchService assetSearchService = handler.getSearchService();
    	
        // The query is the file asset type followed directly by the file URL field name, prefixed
        // with "//". It selects every file URL value stored for the revision.
        String query = "//"+AssetType.FILE.toString()+FieldName.FILE_URL.toString(); 
        // The revision looked up is the title's document id, so a title without a stored document
        // gives no history files.
        long revisionId = title.getDocumentId();
        Collection<String> fileUrls = assetSearchService.getFieldValuesFromForRevision(query, revisionId);
        // Duplicate URLs from the current files and the history collapse into one entry because
        // urls is a HashSet.
        urls.addAll(fileUrls);

    }
    
    /**
     * collect object holding files and resource files to be deleted
     * @param title the title to be deleted
     * @param activeRev the resources of the title
     * @return a collecton of file paths to delete
     */
    public Set<String> collectFilesToDelete(Title title,
            List<TitleResource> activeRev) {
        Set<String> filesToDelete = new HashSet<String>();
        // The physical file URLs include both shared-path-filtered current files and unfiltered
        // history files.
        filesToDelete.addAll(this.getPhysicalFilesUrls(title));
        // Resource paths are merged into the same set, so a path that appears as both a file and a
        // resource is deleted once.
        filesToDelete.addAll(this.getResourceFilesUrls(activeRev));
        return filesToDelete;
    }
 
    
    /**
     * delete content files and their empty parent directories
     * @param dirChildrenMap a collecton of file paths to delete
     */
    private void deleteContentFile(Collection<String> dirChildrenMap) {
        try {
            // Deletes the given files and any parent directory left empty afterwards.
            ContentServerUtil.deleteFileAndEmptyParentDir(dirChildrenMap);
        } catch (ContentServerException e) {
            // A content server failure is logged and not rethrown, so callers cannot tell whether
            // anything was deleted.
            logger.error("fail to delete file and empty parent directory", e);
        }
    }
    
    /**
     * remove the file object from the title
     * @param title the title to delete the file objects
     */
    private void removeAssetFiles(Title title) {
        // Every file asset returned by getAllFiles is removed from the title's asset tree.
        List<File> files = title.getAllFiles();
        for (File file : files) {
            title.removeAsset(file);
        }
    }
    
    /**
     * collect file paths of resources files
     * @param activeRev the resources of the title
     * @return a collecton of resources file paths to delete
     */
    public Set<String> getResourceFilesUrls(List<TitleResource> activeRev) {

        Set<String> urls = new HashSet<String>();
        for (TitleResource tr : activeRev) {
           // Each resource contributes exactly its stored path. A null path is added as a null
           // entry.
           urls.add(tr.getResourcePath());
        }

        return urls;
    }
    
	@Transactional
	public Map<String, String> getProperties(Long titleID) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$18;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("getProperties", Long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$18 = annotation;
            }
            return (Map) getProperties_aroundBody37$advice(this, titleID, enforcer, (Transactional) annotation, null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
	}

	@Transactional
	public String getProperty(Long titleID, String name) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$19;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("getProperty", Long.class, String.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$19 = annotation;
            }
            return (String) getProperty_aroundBody39$advice(this, titleID, name, enforcer, (Transactional) annotation,
                    null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
	}

	@Transactional
	public void setProperty(Long titleID, String name, String value) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$20;
            if (annotation == null) {
                // All three String-typed parameters must be listed for the reflective lookup to
                // find setProperty.
                annotation = TitleManager.class.getDeclaredMethod("setProperty", Long.class, String.class, String.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$20 = annotation;
            }
            setProperty_aroundBody41$advice(this, titleID, name, value, enforcer, (Transactional) annotation, null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
	}

	/**
	 * Logic to create and populate a new TitleProperty entity
	 *
	 * @param titleID The titleID to associate the property with.
	 * @param name    The name of the property.
	 * @param value   The value of the property.
	 * @return Returns a new TitleProperty with values populated.
	 */
	private TitleProperty createProperty(Long titleID, String name, String value) {

		// Builds a new, detached entity. Saving it is left to the caller.
		TitleProperty property = new TitleProperty();

		property.setTitleId(titleID);
		property.setName(name);
		property.setValue(value);

		return property;
	}

	@Deprecated
	public Title normalize(Title copy, String nationalizationEvent){
		// The message refers to contentEventName, but it checks nationalizationEvent.
		if(copy == null) throw new IllegalArgumentException("Title cannot be null. ");
		if(nationalizationEvent == null) throw new IllegalArgumentException("Param contentEventName can't be null. ");
		// A null meRequestKey means nationalize runs without metadata enhancement.
		return RulesEngineFacade.nationalize(copy,nationalizationEvent,null);
	}

	@Deprecated
	public Title normalizeWithMetadataEnhancement(Title title, String nationalizationEvent, String meRequestKey){
		if(title == null) throw new IllegalArgumentException("Title cannot be null. ");
		if(nationalizationEvent == null) throw new IllegalArgumentException("Param contentEventName can't be null. ");
		return RulesEngineFacade.nationalize(title,nationalizationEvent,meRequestKey);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public NormalizedItem normalizeTitle(Title title, String nationalizationEvent){
		if(title == null) throw new IllegalArgumentException("Title cannot be null. ");
		if(nationalizationEvent == null) throw new IllegalArgumentException("Param contentEventName can't be null. ");
		// The same checks as normalize apply, but this returns a NormalizedItem instead of a
		// Title.
		return RulesEngineFacade.nationalizeTitle(title, nationalizationEvent, null);
	}

	@Override
	public NormalizedItem normalizeTitleWithMetadataEnhancement(Title title, String nationalizationEvent, String meRequestKey) {
		if(title == null) throw new IllegalArgumentException("Title cannot be null. ");
		if(nationalizationEvent == null) throw new IllegalArgumentException("Param contentEventName can't be null. ");
		// Identical to normalizeTitle except that meRequestKey is passed on for metadata
		// enhancement.
		return RulesEngineFacade.nationalizeTitle(title,nationalizationEvent,meRequestKey);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ISavedTitle save(Title title, ITitleActionSource titleActionSource) throws TitleValidationException  {
		// This null check comes before any save attempt so neither the full save nor the draft
		// save ever sees a null title.
		if (title == null) {
			throw new IllegalArgumentException("Title cannot be null. ");
		}

		ISavedTitle savedTitle;

		// Tries a full save first and falls back to a draft save only on TitleValidationException.
		// Any other exception from the first attempt propagates without a draft being written.
		try {
			// Attempt to save the title as-is
			savedTitle = this.createOrUpdate(title,false, titleActionSource);
			return savedTitle;
		} catch (TitleValidationException tve) {
			// If validation failed save the title as a draft
			savedTitle = this.createOrUpdate(title,true, titleActionSource);

			// Report the validation failure as the title's status
			Title t = savedTitle.getTitle();	
			// The draft save above must succeed before the status goes out, because the status is
			// sent for the title returned by that save. Both attempts use the same
			// titleActionSource, so it must not be null on this path.
			this.statusService.sendStatus(t, "VALIDATION FAILED", tve.getMessage(), false, titleActionSource.getComponentName(),
					titleActionSource.getEntityName(),
					titleActionSource.getID());

			// The caller gets a SaveResult holding both the draft and the validation error. This
			// lets it tell a draft fallback apart from a clean save, which returns savedTitle
			// directly.
			return new SaveResult(savedTitle, tve);
		}
	}

	@Override
	@Transactional
	public ISavedTitle savePlannerTitle(Title title, ITitleActionSource titleActionSource) throws TitleValidationException {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$21;
            if (annotation == null) {
                // The lookup is split across lines only for length. The types must still match
                // savePlannerTitle exactly.
                annotation = TitleManager.class
                        .getDeclaredMethod("savePlannerTitle", Title.class, ITitleActionSource.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$21 = annotation;
            }
            // The planner save runs inside the transaction advice, unlike save, which has no
            // Transactional annotation.
            return (ISavedTitle) savePlannerTitle_aroundBody43$advice(this, title, titleActionSource, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
	}
	
}
