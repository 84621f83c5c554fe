package com.sysavio.metadatamanager.specimpl;

import com.ericsson.cms.criteria.ExpList;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import com.sysavio.metadatamanager.MetadataManagerDAO;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.factoryImpl.IdentifierFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldRevision;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.IField;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.NextRevision;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.model.Spec;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.search.SearchFieldBuilder;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.IRuleManager;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.ITranslator;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.AssetUtil;
import com.sysavio.metadatamanager.util.Binder;
import com.sysavio.metadatamanager.util.MappingFileParser;
import com.sysavio.metadatamanager.util.XmlUtil;
import com.sysavio.metadatamanager.util.binder.ECMFBinder;
import com.sysavio.metadatamanager.validation.Schema.SchemaValidator;
import com.sysavio.metadatamanager.validation.Schematron.CustomSchematronBuilder;
import com.sysavio.metadatamanager.validation.Schematron.SchematronValidator;
import com.sysavio.metadatamanager.validation.ValidationError;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Base class for handlers of metadata specifications.
 *
 * It is abstract by design. Each metadata specification implements its own
 * version of ISpecHandler, most of the functionality coming from this class.
 * Where further customizations are required the methods can be overridden
 * accordingly.
 */
public abstract class SpecHandlerBase implements ISpecHandler {

   public static final String EMPTY_STRING_VALUE = "";

   /**
    * The Schema Validator name.
    */
   private static String SCHEMA_VALIDATOR = "SchemaValidator";

   /**
    * Logger instance.
    */
   protected final Logger logger = Logger.getLogger(this.getClass());

   /**
    * Translator from spec spec to TTV spec.
    */
   protected ITranslator toTTV;

   /**
    * Translator from TTV spec to spec spec.
    */
   protected ITranslator fromTTV;

   /**
    * URL to the mapping file on classpath.
    */
   protected URL mappingResourceUrl;

   /**
    * The rule validators.
    */
   protected Map<String, IValidator> ruleValidators;

   /**
    * the location of the schema resource.
    */
   protected String schemaResource;

   /**
    * The spec.
    *
    * @deprecated We will have a better method to identify the spec.
    */
   @Deprecated
   protected Spec spec;

   /**
    * The name of the root element in the spec.
    */
   protected String rootElementName;

   protected IRuleManager ruleManager;

   /**
    * DAO to access database.
    */
   protected MetadataManagerDAO metadataManagerDAO;
   
   /**
    * Asset Search Service. Defined the same way as the DAO. 
    */
   protected AssetSearchService searchService;

   /**
    * Collection of spec specific TTV XPaths that we want to consider while
    * removing records during incremental imports. This map contains the asset
    * type as the key and a set of XPaths of the fields in the asset that
    * contain spec specific fields. These fields would be field present in the
    * spec specification ids.
    */
   protected Map<String, Set<String>> specSpecificTTVXpaths;

   /**
    * Input stream of spec specific TTV XPaths file. Each row of the file is the
    * XPAth of a TTV field that contains spec specific information and is
    * present in the corresponding spec mapping file.
    */
   protected InputStream specSpecificTTVXpathsStream;

   /**
    * The alias for this spec. A short name used for the spec and saved in the
    * database.
    */
   protected String alias;

   /**
    * The name the specification is shown and looked up under (Specification.getName); a plug-in's
    * handler Spring file sets it.
    */
   protected String specDisplayName;

   /**
    * @return the specDisplayName
    */
   @Override
   public String getSpecDisplayName() {
      return specDisplayName;
   }

   public void setSpecDisplayName(String specDisplayName) {
      this.specDisplayName = specDisplayName;
   }

   @Override
   public void setRuleManager(IRuleManager ruleManager) {
      this.ruleManager = ruleManager;

   }

   @Override
   public IRuleManager getRuleManager() {
      return ruleManager;
   }

   @Deprecated
   public Spec getSpec() {
      return null;
   }

   @Deprecated
   public void setSpec(Spec spec) {

   }

   public String getSchemaResource() {
      return schemaResource;
   }

   public void setSchemaResource(String schemaResource) {
      this.schemaResource = schemaResource;
   }

   @Override
   public Map<String, IValidator> getRuleValidators() {
      return ruleValidators;
   }

   @Override
   public void setRuleValidators(Map<String, IValidator> validators) {
      ruleValidators = validators;
   }

   public URL getMappingResourceUrl() {
      return mappingResourceUrl;
   }

   @Override
   public void setMappingResourceUrl(URL mappingResourceUrl) {
      this.mappingResourceUrl = mappingResourceUrl;
   }

   @Override
   public ITranslator getToTTV() {
      return toTTV;
   }

   @Override
   public void setToTTV(ITranslator toTTV) {
      this.toTTV = toTTV;
   }

   @Override
   public ITranslator getFromTTV() {
      return fromTTV;
   }

   @Override
   public void setFromTTV(ITranslator fromTTV) {
      this.fromTTV = fromTTV;
   }

   /**
    * @return the dao
    */
   public MetadataManagerDAO getMetadataManagerDAO() {
      return metadataManagerDAO;
   }

   /**
    * @param metadataManagerDAO
    *           the dao to set
    */
   public void setMetadataManagerDAO(MetadataManagerDAO metadataManagerDAO) {
      this.metadataManagerDAO = metadataManagerDAO;
   }
   
   @Override
   public AssetSearchService getSearchService() {
      return this.searchService;
   }
   
   /**
    * @param searchService
    *           the search service to set
    */
   public void setSearchService(AssetSearchService searchService) {
      this.searchService = searchService;
   }

   /**
    * Sets the spec specific TTV XPaths from the input stream.
    *
    * @param specSpecificTTVXpathsStream
    *           the specSpecificTTVXpathsStream
    */
   @Override
   public void setSpecSpecificTTVXpathsStream(InputStream specSpecificTTVXpathsStream) {
      this.specSpecificTTVXpathsStream = specSpecificTTVXpathsStream;

      // read input stream and set the spec specific TTV XPaths
      BufferedReader br = new BufferedReader(new InputStreamReader(specSpecificTTVXpathsStream));
      // Builds a fresh map on every call, so a second call replaces all earlier XPaths.
      specSpecificTTVXpaths = new HashMap<String, Set<String>>();
      String line;
      String type = "";
      HashSet<String> set = null;

      try {
         while ((line = br.readLine()) != null) {
            if (!line.equals("")) {
               // A line starting with '[' opens a section; the type name is taken without
               // brackets, trimmed and lower-cased, e.g. "[ Title ]" becomes "title".
               if (line.startsWith("[")) {
                  type = line.replaceAll("\\[", "");
                  type = type.replaceAll("\\]", "");
                  type = type.trim().toLowerCase();
                  // A repeated section header adds to the existing set rather than replacing it.
                  if (!specSpecificTTVXpaths.containsKey(type)) {
                     set = new HashSet<String>();
                     specSpecificTTVXpaths.put(type, set);
                  }
               } else {
                  // An XPath line before any section header goes to type "", which has no set, so
                  // it throws a NullPointerException.
                  specSpecificTTVXpaths.get(type).add(line.trim());
               }
            }
         }
      } catch (IOException e) {
         // Read failures are thrown unchecked; the reader, and so the given stream, is closed in
         // every case.
         throw new RuntimeException(e);
      } finally {
         try {
            if (br != null) {
               br.close();
            }
         } catch (Exception ex) {
            logger.error("Unable to close reader ", ex);
         }
      }

   }

   /**
    * @return the specSpecificTTVXpaths
    */
   public Map<String, Set<String>> getSpecSpecificTTVXpaths() {
      return specSpecificTTVXpaths;
   }

   @Override
   @Transactional
   public List<IIdentifier> deleteAll(List<IIdentifier> ids) {
      List<IIdentifier> deletedAssetIds = new ArrayList<IIdentifier>();

      for (IIdentifier id : ids) {
         try {
            this.deleteUnique(id);
            deletedAssetIds.add(id);
         } catch (Exception e) {
            // A failed delete is logged and skipped, so the result lists only the ids that were
            // actually deleted.
            logger.error("Error deleting asset with id: " + id.toString(), e);
            continue;
         }
      }

      return deletedAssetIds;
   }

   @Override
   @Transactional
   public void deleteUnique(IIdentifier id) throws SearchException {

      Asset asset = id.getAsset();
      logger.debug("Deleting asset - TTV Id for: " + id.toString() + " is = " + asset.getId());
      // Deleting takes the asset from the identifier; the logged TTV id is the asset's own id.
      metadataManagerDAO.delete(asset);
   }

   /**
    * Serializes the document and parses it again into a new document.
    *
    * @param doc
    *           the document to copy
    * @return the re-parsed document, or null if it could not be parsed
    */
   protected static Document kludge(Document doc) {

      if (doc == null) {
         return null;
      }

      Document result = null;
      DocumentBuilder builder = null;
      try {
         // Writes the DOM out and parses it again to get an independent document; any parse or I/O
         // failure gives null rather than an exception.
         OutputFormat format = new OutputFormat(doc);
         format.setIndenting(true);
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         XMLSerializer serializer = new XMLSerializer(baos, format);

         serializer.serialize(doc);
         byte[] docBytes = baos.toByteArray();

         ByteArrayInputStream bais = new ByteArrayInputStream(docBytes);
         Document input = null;
         builder = XmlUtil.borrowDocumentBuilder();
         input = builder.parse(bais);
         result = input;
      } catch (SAXException e) {
         return null;
      } catch (IOException e) {
         return null;
      } finally {
         // recycle the DocumentBuilderObject
         XmlUtil.returnDocumentBuilder(builder);
      }
      return result;

   }

   /**
    * Gets the entire Asset tree corresponding the metadata with the input id.
    *
    * @param id
    *           the id of the asset to be retrieved.
    *
    * @return the DOM representation of the Asset.
    *
    * @throws MetadataException
    *            in case the input id does not refer to a valid Asset.
    */
   @Override
   public Document get(IIdentifier id) throws MetadataException, SearchException, TranslationException {
      return get(id, null);
   }

   public Document getWithDeletedRelationships(IIdentifier id) throws MetadataException, SearchException,
         TranslationException {
      return get(id, null, false);
   }

   /**
    * Extracts identifiers from the input document. Does not save the document.
    *
    * @param doc
    *           the document to parse.
    *
    * @return the list of id of assets contained in the input data source.
    *
    */
   @Override
   @Transactional
   public List<IIdentifier> getIdentifiers(Document doc) throws MetadataException {

      logger.debug("Trying to extract identifiers from the given document");
      List<IIdentifier> returnIdentifierList = new ArrayList<IIdentifier>();
      try {
         List<Asset> assets = this.convertDocumentToAssets(doc);

         if (assets != null) {
            for (Asset a : assets) {
               IIdentifier identifier = this.extractId(a);
               returnIdentifierList.add(identifier);
            }
         }

         return returnIdentifierList;
      } catch (Exception ex) {
         throw new MetadataException(ex.getMessage(), ex);
      }
   }

   /**
    * Store the metadata assets from the document in the specified XML document.
    * The data thus stored can be subsequently merged with the new data in the
    * input document.
    *
    * @param doc
    *           the input metadata Document.
    * @return the list of IIdentifier of the updated asset.
    *
    * @throws MetadataException
    *            in case the data in the input document could not be parsed.
    */
   @Override
   @Transactional
   public List<IIdentifier> put(Document doc) throws MetadataException {
      return put(doc, null, null, null);
   }

   /**
    * Store the metadata assets from the document in the specified XML document
    * as a new revision for the metadata with the input id. The data thus stored
    * can be subsequently merged with the new data in the input document.
    * 
    * @param doc
    *           the input metadata Document.
    * @param revisionSource
    *           the source of revision of the asset
    * @param revisionComment
    *           the comment associated with the revision of the asset.
    * @param externalRevision
    *           a revision number established by the client outside of this
    *           system.
    * @return the list of IIdentifier of the updated asset.
    *
    * @throws MetadataException
    *            in case the data in the input document could not be parsed.
    */
   @Override
   @Transactional
   public List<IIdentifier> put(Document doc, String revisionSource, String revisionComment, String externalRevision)
         throws MetadataException {
      logger.debug("In put()");

      RootAssetRevision rootAssetRevision = new RootAssetRevision(revisionSource, revisionComment, externalRevision);
      // prune existing assets that are missing from the incoming tree
      boolean prune = true;
      List<Asset> assetList = save(doc, prune, rootAssetRevision);
      List<IIdentifier> savedIdList = new ArrayList<IIdentifier>();
      for (Asset ma : assetList) {
         savedIdList.add(this.extractId(ma));
      }
      return savedIdList;
   }

   /**
    * Stores the metadata assets from the document in the specified XML
    * document as a new revision. Existing assets missing from the incoming
    * tree are pruned.
    *
    * @param doc
    *           the input metadata Document.
    *
    * @return the list of saved assets.
    *
    * @throws MetadataException
    *            in case the data in the input document could not be parsed.
    */
   @Override
   @Transactional
   public List<Asset> save(final Document doc) throws MetadataException {
      boolean prune = true;
      return save(doc, prune, new RootAssetRevision());
   }

   private List<Asset> save(final Document doc, boolean prune, RootAssetRevision rootAssetRevision)
         throws MetadataException {
      List<Asset> assets = convertDocumentToAssets(doc);
      return mergeSaveAssets(assets, prune, rootAssetRevision, false, false);
   }

   public List<Asset> convertDocumentToAssets(Document doc) throws MetadataException {
      Document convertedDoc = null;

      try {
         convertedDoc = this.getToTTV().translate(doc);
      } catch (TranslationException e) {
         logger.error(e);
         throw new MetadataException(e.getMessage(), e);
      }

      List<Asset> assets = null;

      String rootNodeName = convertedDoc.getDocumentElement().getNodeName();
      if (rootNodeName.equals("ECMFSpec")) {
         assets = new ECMFBinder().bind(convertedDoc);
      } else {
         assets = new Binder().bind(convertedDoc);
      }
      return assets;
   }


   protected List<Asset> mergeSaveAssets(List<Asset> toBeMergedAssets, boolean prune,
         RootAssetRevision rootAssetRevision, boolean isRollback, boolean saveAsDraft) throws MetadataException {

      List<Asset> assetList = new ArrayList<Asset>();

      // find out if we should create new revision here
      boolean createRevision = true;
      rootAssetRevision.setDraft(saveAsDraft);

      // validate
      AssetValidator validator = new AssetValidator(this);
      // Every asset is validated before any merge, so one invalid asset aborts the whole save
      // before the database is touched.
      for (Asset asset : toBeMergedAssets) {
         validator.validate(asset);
      }

      for (Asset asset : toBeMergedAssets) {
         try {
            TTVId existingTTVId = getTTVId(asset, null);
            Asset existingAsset = null;
            if (existingTTVId != null) {
               try {
                  // Looks the asset up in the current session at revision 0, which getAssetTree
                  // also uses when no revision is given.
                  existingAsset = getMetadataManagerDAO().getAssetFromCurrentSession(existingTTVId, 0, true, true);
               } catch (InvalidRevisionException e) {
                  logger.error("Unable to get latest Asset with TTVid: " + existingTTVId, e);
                  throw new SearchException("Invalid Revision");
               }
            }
            if (existingAsset instanceof Group) {
               // get latest root asset revision
               RootAssetRevision existingRootAssetRevision = ((Group) existingAsset).getLatestRootAssetRevision();
               if (existingRootAssetRevision.isDraft()) {
                  // no need to create new revision if the current asset revision is a draft
                  createRevision = false;
               }
            }
         } catch (SearchException e) {
            // Ignore. Not in the database
            logger.info(e.getMessage());
         }
      }


      List<Asset> mergedAssets;
      try {
         mergedAssets = mergeAssets(toBeMergedAssets, prune, createRevision);
      } catch (SearchException e) {
         logger.error(e);
         throw new MetadataException(e.getMessage(), e);
      }

      for (Asset ma : mergedAssets) {
         assetList.add(ma);

         // update the latest Group with this rev and save it to DB
         if (ma instanceof Group) {
            Group group = (Group) ma;

            if (createRevision) {
               boolean addRootAssetRevision = true;
               // An identifier that is not valid means the group has never been saved, so a
               // revision is always recorded for it.
               boolean newAsset = !group.getTTVId().isValidIdentifier() ? true : false;
               // Going from non-draft to draft with no field changes still raises the revision by
               // one so the draft gets its own revision number.
               if ((saveAsDraft && !group.isRevisionNumberUpdated())) {
                  logger.info("Saving group(" + group.getId()
                        + "), from non-draft to draft, increment RooAssetRevision by 1, although no changes are made.");
                  group.setLatestRevisionNumber(group.getLatestRevisionNumber() + 1);
               } else if (!isRollback && !group.isRevisionNumberUpdated() && !newAsset) {
                  // Changing only the original revision number still needs saving, but does not
                  // justify a new root asset revision entry.
                  if (group.isOriginalRevisionChanged()) {
                     // still needs saving, but without a new root asset revision
                     addRootAssetRevision = false;
                  } else {
                     logger.info("No new changes made to Asset:" + group + ", abort saving a new revision!");
                     // A group with no changes is still returned in the result list but is neither
                     // given a revision nor saved.
                     continue;
                  }
               } else if (isRollback && (!group.isRevisionNumberUpdated())) {
                  group.setLatestRevisionNumber(group.getLatestRevisionNumber() + 1);
               }

               if (addRootAssetRevision) {
                  group.addRootAssetRevision(rootAssetRevision);
               }
            } else {
               // Saving over a draft reuses the existing latest root revision and only updates its
               // draft flag; no revision number changes.
               RootAssetRevision existingRootAssetRevision = group.getLatestRootAssetRevision();
               existingRootAssetRevision.setDraft(saveAsDraft);
            }
            // save to DB: right now we only care about saving groups.

            validator.validateForPersistence(group);
            getMetadataManagerDAO().saveAsset(group);
         }
      }
      return assetList;
   }

   /**
    * This will merge and perhaps convert the incoming doc into TTV spec then
    * persist it in the database.
    *
    * @param doc
    *           The incoming document which may or may not be in TTV spec format.
    * @return The list of incoming assets, after it is merged and possibly
    *         converted to TTV spec and persisted to the database.
    */
   @Override
   @Transactional
   public List<Asset> incrementalSave(final Document doc) throws MetadataException {
      boolean prune = false;
      return save(doc, prune, new RootAssetRevision());
   }

   /**
    * @see com.sysavio.metadatamanager.spec.ISpecHandler#validateSchema(org.w3c.dom.Document)
    */
   @Override
   public List<ValidationError> validateSchema(Document doc) {
      SchemaValidator validator = new SchemaValidator(getSchemaValidatorName(), schemaResource);
      return validator.validate(doc);
   }

   /**
    * Applies custom validation on the schema.
    *
    * @param doc
    *           the xml document.
    * @param baseRules
    *           the validation rules to merge with the custom rules.
    * @param ruleSet
    *           the custom rules.
    * @return the list of validation errors.
    */
   @Override
   public List<ValidationError> customValidate(Document doc, IValidator baseRules, String ruleSet) {
      // doc can be translated from spec to TTV in spec handler implementation
      // where spec handler was called.
      List<ValidationError> errors = baseRules.validate(doc);

      Map<String, Boolean> ruleMap = ruleManager.getRuleSet(ruleSet);
      errors = removeOverriddenErrors(errors, ruleMap);
      // The custom schematron runs on the same document after the overridden base errors are
      // removed, so its errors are always added on top.
      errors.addAll(addRequiredErrors(doc, ruleMap));

      return errors;
   }

   private List<ValidationError> addRequiredErrors(Document doc, Map<String, Boolean> ruleMap) {
      // build a customer schematron based on fields to search for
      InputStream is = CustomSchematronBuilder.buildSchematron(ruleMap);
      IValidator customValidator = new SchematronValidator("custom", is);
      return customValidator.validate(doc);
   }

   private List<ValidationError> removeOverriddenErrors(List<ValidationError> errors, Map<String, Boolean> ruleMap) {
      List<ValidationError> toDelete = new ArrayList<ValidationError>();

      for (ValidationError ve : errors) {
         // Only errors with code "ERR-02" whose location plus first field matches a rule-set key
         // are removed; other codes always stay.
         if (ve.getErrorCode().equals("ERR-02")) {
            if (errorFoundInMap(ve, ruleMap)) {
               toDelete.add(ve);
            }
         }
      }

      for (ValidationError ve : toDelete) {
         errors.remove(ve);
      }
      return errors;
   }

   private boolean errorFoundInMap(ValidationError ve, Map<String, Boolean> ruleMap) {
      for (Entry<String, Boolean> entry : ruleMap.entrySet()) {
         try {
            // Errors with no error fields throw IndexOutOfBounds on get(0) and are treated as not
            // matching.
            if (compareXPaths(entry.getKey(), ve.getErrorLocation() + "/" + ve.getErrorFields().get(0))) {
               return true;
            }
         } catch (IndexOutOfBoundsException e) {
            // no error field to compare
         }
      }
      return false;
   }

   /**
    * Removes square braces and index values from XPaths to ensure correct
    * comparisons.
    *
    * @param string1
    *           the XPath.
    * @param string2
    *           the XPath.
    * @return true if string1 and string2 are the same.
    */
   private boolean compareXPaths(String string1, String string2) {
      // Strips every bracketed numeric index and every '@', so "/a/b[2]/@c" and "/a/b/c" compare
      // equal; non-numeric predicates are kept and still have to match exactly.
      String str1 = string1.replaceAll("\\[[0-9]*\\]|@", "");
      String str2 = string2.replaceAll("\\[[0-9]*\\]|@", "");
      return str1.equals(str2);
   }

   /**
    * Applies custom validation on a field.
    *
    * @param doc
    *           the xml document.
    * @param baseRules
    *           the base validation rules.
    * @param xpath
    *           the xpath.
    * @return the list of validation errors.
    */
   @Override
   public List<ValidationError> validateField(Document doc, IValidator baseRules, String xpath) {

      List<ValidationError> errors = baseRules.validate(doc);
      List<ValidationError> results = new ArrayList<ValidationError>();

      for (ValidationError ve : errors) {
         try {
            if (compareXPaths(xpath, ve.getErrorLocation() + "/" + ve.getErrorFields().get(0))) {
               results.add(ve);
            }
         } catch (IndexOutOfBoundsException e) {
            // no error field to compare
         }
      }

      return results;
   }

   private String getSchemaValidatorName() {
      return getSpecName() + SCHEMA_VALIDATOR;
   }

   private List<Asset> mergeAssets(List<Asset> assets, boolean prune, boolean createRevision) throws SearchException,
         MetadataException {
      Iterator<Asset> assetIter = assets.iterator();
      List<Asset> mergedAssets = new ArrayList<Asset>();
      while (assetIter.hasNext()) {
         Asset currAsset = assetIter.next();

         // clean up incoming assets, remove empty fields
         currAsset = AssetUtil.deleteEmptyFields(currAsset);

         if (currAsset instanceof Group) {

            NextRevision nextRevision = new NextRevision();
            TTVId existingTTVId = getTTVId(currAsset, null);
            Asset mergedAsset = currAsset;
            if (existingTTVId != null) {
               Asset existingAsset = getMetadataManagerDAO().getAsset(existingTTVId, false, true);
               if (createRevision) {
                  // A new revision is the stored latest revision plus one, e.g. latest 4 gives 5;
                  // a null nextRevision tells the merge code to write at the current revision.
                  nextRevision.setRevisionNumber(existingAsset.getLatestRevisionNumber() + 1);
               } else {
                  nextRevision = null;
               }
               mergedAsset = mergeAsset(currAsset, existingAsset, prune, nextRevision);
            } else {
               // An asset with no existing TTV id is new, so all its fields become field revisions
               // under a fresh NextRevision.
               AssetUtil.copyFieldsToFieldRevisions(mergedAsset, nextRevision);
            }
            mergedAssets.add(mergedAsset);
         } else {
            // Only groups may be top-level; an item at the top of the incoming list aborts the
            // whole merge.
            throw new MetadataException("Adding an ITEM is not supported yet! Add a Group");
         }
      }

      return mergedAssets;
   }

   /**
    * This method calls the other merge asset to merge new and existing assets
    * and then, if requested, prunes the previously existing asset. So all
    * Assets that didn't appear in the incoming asset tree will be deleted.
    *
    * @param newAsset
    *           The asset that is being merged in
    * @param oldAsset
    *           The asset that is being merged into.
    * @return The Asset that was affected in the merge operation as it could
    *         change with any recursive merge call.
    * 
    * @throws SearchException
    *            If more than one asset matches the patter in the new asset tree.
    */
   protected Asset mergeAsset(Asset newAsset, Asset oldAsset, boolean prune, NextRevision nextRevision)
         throws SearchException {
      Asset rootAsset = oldAsset;
      oldAsset = mergeAndAddIncomingIntoExistingAsset(newAsset, oldAsset, rootAsset, nextRevision);
      if (prune) {
         oldAsset = pruneExistingAssetTree(newAsset, oldAsset, nextRevision);
      }
      return oldAsset;
   }

   /**
    * Grafts newAsset tree with oldAsset tree.
    *
    * @param newAsset
    *           The incoming Asset.
    * @param oldAsset
    *           old AssetTree
    * @param rootAsset
    *           The root of the existing Asset tree.
    * @return Asset in which tree+=oldAsset.tree.setOf(newAsset.tree);
    * @throws SearchException
    *            If more than one asset matches the patter in the new asset tree.
    */
   protected Asset mergeAndAddIncomingIntoExistingAsset(Asset newAsset, Asset oldAsset, Asset rootAsset,
         NextRevision nextRevision) throws SearchException {

      // Merging an asset into itself would merge fields and children onto themselves, so the same
      // instance is returned unchanged.
      if (newAsset == oldAsset) {
         return oldAsset;
      }

      String assetType = getAssetType(newAsset);

      // update OriginalRevisionNumber
      // this has to be done all the way down tree
      if (newAsset.getOriginalRevisionNumber() != null) {
         // but only if there are new values coming in
         oldAsset.setOriginalRevisionNumber(newAsset.getOriginalRevisionNumber());
      }

      mergeFields(newAsset, oldAsset, assetType, nextRevision);

      for (Relation newRelation : newAsset.getRelations()) {
         // search and add that Asset in via recursion
         Asset newTargetAsset = newRelation.getTargetAsset();
         // check if asset type is one of the spec specific ones
         // if it is one of the spec specific ones not worried about putting it
         // in
         // an exact location. Need to do more specific to each spec search as
         // well.
         if (requireSpecSpecificMerging(getAssetType(newTargetAsset))) {
            specSpecificMerging(oldAsset, nextRevision, newRelation, newTargetAsset);
         } else {
            // look for existing asset
            mergeExistingTargetAsset(newTargetAsset, rootAsset, oldAsset, nextRevision);
         }
      }
      return oldAsset;
   }

   protected void mergeExistingTargetAsset(Asset newTargetAsset, Asset rootAsset, Asset oldAsset, NextRevision nextRevision)
         throws SearchException {
      boolean ifExistingTargetAsset = true;
      NextRevision currentAssetRevision = null;
      if (nextRevision == null) {
         // "counter" revision at the current revision of the asset
         currentAssetRevision = new NextRevision();
         currentAssetRevision.setRevisionNumber(oldAsset.getLatestRevisionNumber());
      }

      Asset existingTargetAsset = searchTargetAssetInMemory(newTargetAsset, rootAsset, oldAsset);
      if (existingTargetAsset == null) {
         ifExistingTargetAsset = false;
         // With no new revision, the added child is tied to the root's current revision so it
         // shows up in the latest revision without creating one.
         if (nextRevision == null) {
            // have to update it with a "counter" revision
            NextRevision rootAssetRevision = new NextRevision();
            rootAssetRevision.setRevisionNumber(getRootRevision(oldAsset));
            oldAsset.addChild(newTargetAsset, rootAssetRevision, true);
         } else {
            // Children will inherit good nextRevision number (aka, current)
            // independent of whether we make new nextRevision number
            // in children or not
            oldAsset.addChild(newTargetAsset, nextRevision, true);
         }
      }

      if (ifExistingTargetAsset) {
         mergeAndAddIncomingIntoExistingAsset(newTargetAsset, existingTargetAsset, rootAsset, nextRevision);

         // a change in a lower node has to be reflected in its parent
         if ((nextRevision != null) && existingTargetAsset.isRevisionNumberUpdated()) {
            oldAsset.setLatestRevisionNumber(nextRevision.getRevisionNumber());
         }
      }
   }

   protected Asset searchTargetAssetInMemory(Asset newTargetAsset, Asset rootAsset, Asset oldAsset) {
      // use identifiers to find an asset
      SearchCriteria criteria = prepareSearchPathById(newTargetAsset.getFields());
      return oldAsset.getAsset(criteria);
   }

   protected void specSpecificMerging(Asset oldAsset, NextRevision nextRevision, Relation newRelation, Asset targetAsset) {
      // specs that require specific merges should override
      // this method to handle their particular case
   }

   protected void specSpecificMergingNoSave(Asset oldAsset, Relation newRelation, Asset targetAsset) {
      // specs that require specific merges should override
      // this method to handle their particular case
   }

   /**
    * Removes assets from the existing tree that are not in the incoming asset
    * tree.
    * 
    * @param newAsset
    *           the incoming asset
    * @param oldAsset
    *           the old asset
    * @param nextRevision
    *           the revision number
    * @return the asset from the old tree that was updated.
    *
    * @throws SearchException
    */

   protected Asset pruneExistingAssetTree(Asset newAsset, Asset oldAsset, NextRevision nextRevision)
         throws SearchException {
      // Prune top down search and prune
      ArrayList<Relation> oldRelationsToBeDeleted = new ArrayList<Relation>();
      List<Asset> children = new ArrayList<Asset>();
      for (Relation oldRelation : oldAsset.getRelations()) {
         Asset oldTargetAsset = oldRelation.getTargetAsset();
         Asset newTargetAsset = null;

         // Children with a TTV id of zero or less were added by the merge step just before and
         // have nothing to prune; they must be skipped or they would be deleted as missing from
         // the incoming tree.
         if (oldTargetAsset.getTTVId().getId() <= 0) {
            // newly created asset, not persisted yet
            continue;
         }

         // needs to be pruned if its type is part of the spec
         // this handler is processing
         String oldTargetAssetType = getAssetType(oldTargetAsset);
         // Only children whose type appears in the spec's XPath file are pruned; children of other
         // types belong to other specs and are left alone even when absent from the incoming tree.
         if (!isAssetTypePartOfSpec(oldTargetAssetType)) {
            // this assetTYpe is not part of the spec at all, do nothing
            continue;
         }

         // look for asset in the new tree that matches
         newTargetAsset = searchNewTargetAsset(oldTargetAssetType, newAsset, oldTargetAsset);

         if (newTargetAsset == null) { // Did not find this one.
            // mark the old relation as deleted.
            // do NOT do relation.delete() as it will delete asset as well!!
            oldRelationsToBeDeleted.add(oldRelation);
            continue;
         } else { // found matching one, just prune recursively.
            children.add(pruneExistingAssetTree(newTargetAsset, oldTargetAsset, nextRevision));
         }

      }
      // Removal runs after the scan so the relation list is not modified while being iterated.
      removeOldRelations(oldAsset, nextRevision, oldRelationsToBeDeleted);
      for (Asset childPlease : children) {
         // A child whose latest revision reached the new revision number was changed during
         // pruning, so the parent is raised to the same number to show the change.
         if ((nextRevision != null) && (childPlease.getLatestRevisionNumber() >= nextRevision.getRevisionNumber())) {
            oldAsset.setLatestRevisionNumber(nextRevision.getRevisionNumber());
         }
      }

      return oldAsset;
   }

   protected Asset searchNewTargetAsset(String oldTargetAssetType, Asset newAsset, Asset oldTargetAsset) {
      Asset newTargetAsset = null;
      if (requireSpecSpecificSearchForPruning(oldTargetAssetType)) {
         // Some spec have certain fields that can be used to identify unique
         // records. Configure so specific spec properties can be used to locate.
         newTargetAsset = specSpecificSearchForPruning(oldTargetAssetType, newAsset, oldTargetAsset);
      } else {// use spec ids
         SearchCriteria crit = prepareSearchPathById(oldTargetAsset.getFields());
         for (Relation rel : newAsset.getRelations()) {

            Asset currentTargetAsset = rel.getTargetAsset();
            List<Field> fields = currentTargetAsset.getFields();
            if (isSearchCriteriaPresent(crit, fields)) {
               // only the first matched object is used
               newTargetAsset = currentTargetAsset;
               break;
            }
         }
      }
      return newTargetAsset;
   }

   protected boolean isAssetTypePartOfSpec(String assetType) {
      // Type lookup is case-insensitive because type keys in specSpecificTTVXpaths are stored
      // lower-cased.
      return specSpecificTTVXpaths.containsKey(assetType.toLowerCase());
   }

   protected void removeOldRelations(Asset oldAsset, NextRevision nextRevision, ArrayList<Relation> oldRelationsToBeDeleted)
         throws SearchException {

      boolean createRevision = (nextRevision != null) ? true : false;
      if (createRevision == false) {
         nextRevision = new NextRevision();
         // in this case, we directly use current latestRevisionNumber
         nextRevision.setRevisionNumber(oldAsset.getLatestRevisionNumber());
      }

      for (Relation oldRelationToBeDeleted : oldRelationsToBeDeleted) {
         // logical delete, delete at previous revision;
         // retain its old relation
         oldRelationToBeDeleted.setDeleteRevision(nextRevision.getRevisionNumber());
         List<Field> oldTargetAssetFields = oldRelationToBeDeleted.getTargetAsset().getFields();
         // Clears the fields of the relation's target in memory so the logically deleted child no
         // longer carries values; the relation itself stays with a delete revision instead of
         // being removed through relation.delete().
         oldTargetAssetFields.removeAll(oldTargetAssetFields);
      }
      // The asset's latest revision moves forward only when a new revision is being created; a
      // draft save keeps the existing number.
      if ((oldRelationsToBeDeleted.size() > 0) && createRevision) {
         oldAsset.setLatestRevisionNumber(nextRevision.getRevisionNumber());
      }
      // for UI purpose: update new relation sans the ones to be deleted
      if (oldRelationsToBeDeleted.size() > 0) {
         List<Relation> oldRelations = oldAsset.getRelations();
         oldRelations.removeAll(oldRelationsToBeDeleted);
      }
   }

   protected Asset specSpecificSearchForPruning(String assetType, Asset newAsset, Asset oldTargetAsset) {
      // specs that require special searches for pruning
      // should override this method.
      return null;
   }

   protected boolean requireSpecSpecificSearchForPruning(String assetType) {
      return false;
   }

   protected boolean requireSpecSpecificMerging(String assetType) {
      return false;
   }

   protected String getAssetType(Asset targetAsset) {
      String assetType = "";
      targetAsset = new AssetUtil().unWrap(targetAsset);
      if (targetAsset instanceof Group) {
         Group g = (Group) targetAsset;
         assetType = g.getType();
      } else {
         // Anything that is not a Group after unwrapping is cast to Item, so any other asset type
         // throws ClassCastException.
         Item i = (Item) targetAsset;
         assetType = i.getType();
      }
      return assetType;
   }

   /**
    * @param criteria
    *           - serach criteria corresponding to the ID of the old asset
    * @param fields
    *           - fields of the new asset to match
    * @return true if search criteria is present. Returns false if one is not
    *         satisfied.
    */
   protected boolean isSearchCriteriaPresent(SearchCriteria criteria, List<Field> fields) {
      // return if one is mismatching
      Iterator<Entry<String, String>> entryIterator = criteria.entrySet().iterator();
      boolean fieldsFound = true;
      while (entryIterator.hasNext()) {
         Entry<String, String> entry = entryIterator.next();
         String xpath = entry.getKey();
         String value = entry.getValue();
         // when the incoming field list size is not same
         // the for loop will never execute
         // so we need to set fieldsFound = false otherwise it remains true
         fieldsFound = false;
         for (Field f : fields) {
            // Both XPath and value must match exactly; empty-string criteria from
            // prepareSearchPathById therefore only match a field whose value is "".
            if (f.getTtvXPath().equals(xpath) && f.getValue().equals(value)) {
               fieldsFound = true;
               break;
            }
         }
         if (!fieldsFound) {
            // if there is a mismatch, no need to search fields anymore
            return false;
         }
      }
      // An empty criteria map matches any field list.
      return true;

   }

   /**
    * Returns the TTV id of the asset, or null if the asset has no valid
    * identifier.
    */
   @Override
   public TTVId getTTVId(Asset asset, Asset rootAsset) throws SearchException {
      IIdentifier identifier = extractId(asset);
      if (!identifier.isValidIdentifier()) {
         return null;
      }
      return identifier.getAssetTTVId();
   }

   /**
    * Maps the fields found in the list of fields from the incoming spec file
    * with corresponding TTV XPath.
    *
    * @param fields
    *           fields present in the incoming spec.
    * @return the map of field and XPath. Throws a RuntimeException if the
    *         mapping cannot be found for a field.
    *
    */
   protected Map<String, String> translate(List<String> fields) {
      Map<String, String> fieldXpaths = new HashMap<String, String>();
      // The mapping file is parsed again on every call.
      Map<String, String> fieldMappings = MappingFileParser.readFieldMapping(getMappingResourceUrl());

      for (String field : fields) {
         if (fieldMappings.containsKey(field)) {
            fieldXpaths.put(field, fieldMappings.get(field));
         } else {
            // Every requested field must be in the mapping file; one unmapped field fails the
            // whole call.
            throw new RuntimeException("Cannot map field: " + field + " to TTV equivalent.");
         }
      }
      return fieldXpaths;
   }

   /**
    * @param fields
    *           - fields corresponding to the ID part of the struct
    * @return returns a map of XPaths and string values.
    */
   public SearchCriteria prepareSearchPathById(List<Field> fields) {

      SearchCriteria criteria = new SearchCriteria();// by identifer only
      IdentifierBase identifier = getIdentifier();
      identifier.setMappingResourceUrl(getMappingResourceUrl());

      Map<String, String> idPaths = identifier.getTTVPaths();

      Iterator<Entry<String, String>> pathIter = idPaths.entrySet().iterator();
      while (pathIter.hasNext()) {
         boolean isEntryFound = false;
         Entry<String, String> entry = pathIter.next();
         for (Field f : fields) {
            if (f.getTtvXPath().equals(entry.getValue())) {
               isEntryFound = true;
               criteria.put(entry.getValue(), f.getValue());
               break;
            }
         }
         // An identifier path missing from the fields goes in as an empty string, so two assets
         // both lacking that identifier are still treated as the same one.
         if (!isEntryFound) {
            // time to set it as empty
            criteria.put(entry.getValue(), EMPTY_STRING_VALUE);
         }
      }
      return criteria;
   }


   public void mergeFields(Asset newAsset, Asset oldAsset, String assetType, NextRevision nextRevision) {

      ValidatorHelper helper = ValidatorHelper.getInstance();
      helper.setSpecKeyValueHasChanged(newAsset, oldAsset);

      List<Field> oldFields = oldAsset.getFields();
      List<FieldRevision> toBeDeletedFieldRevisions = new ArrayList<FieldRevision>();
      List<Field> toBeDeletedFields = new ArrayList<Field>();

      // find out all the fieldRevisions to be deleted; the asset revision
      // has to be updated even if the Asset itself does NOT change!
      toBeDeletedFieldRevisions = getToBeDeleted(newAsset.getFieldsMap(), oldAsset.getFieldRevisions(), assetType);

      if ((toBeDeletedFieldRevisions != null) && (toBeDeletedFieldRevisions.size() > 0)) {

         // With no new revision, the root's current revision number is used; the local nr built
         // here is not used afterwards.
         if (nextRevision == null) {

            // we have to use root Asset revision!
            int rootRevision = getRootRevision(oldAsset);

            oldAsset.setLatestRevisionNumber(rootRevision);
            NextRevision nr = new NextRevision();
            nr.setRevisionNumber(rootRevision);
            for (FieldRevision toBeDeleted : toBeDeletedFieldRevisions) {
               toBeDeleted.setDeleteRevision(rootRevision);
            }

         } else {
            oldAsset.setLatestRevisionNumber(nextRevision.getRevisionNumber());
            for (FieldRevision toBeDeleted : toBeDeletedFieldRevisions) {
               toBeDeleted.setDeleteRevision(nextRevision.getRevisionNumber());
            }
         }
      }
      // mark field objects for deletion
      toBeDeletedFields = getToBeDeleted(newAsset.getFieldsMap(), oldFields, assetType);
      // remove the missing ones
      oldFields.removeAll(toBeDeletedFields);

      updateExistingFields(newAsset, oldAsset, nextRevision);
   }

   protected int getRootRevision(Asset asset) {
      int rootRevision;

      // A null root means the asset is the root, so its own latest revision is the root revision.
      if (asset.getRoot() == null) { // asset itself is the root asset
         rootRevision = asset.getLatestRevisionNumber();
      } else {
         rootRevision = asset.getRoot().getLatestRevisionNumber();
      }

      return rootRevision;
   }

   protected void updateExistingFields(Asset newAsset, Asset oldAsset, NextRevision nextRevision) {
      List<Field> newFields = newAsset.getFields();
      if (newFields != null) {

         for (Field newField : newFields) {
            FieldRevision oldFieldRevision = getFieldForXpathAndIndex(oldAsset.getFieldRevisionsMap(),
                  newField.getTtvXPath(), newField.getIndices());
            if (oldFieldRevision != null) {

               // getValue is called on the incoming field, so a field with a null value would
               // throw here; empty fields are expected to have been removed earlier.
               if (!newField.getValue().equals(oldFieldRevision.getValue())) {

                  if (nextRevision != null) {
                     // in this case, we already increment the revision
                     // number
                     FieldRevision newFieldRevision = new FieldRevision(oldFieldRevision, nextRevision);
                     newFieldRevision.setValue(newField.getValue());
                     oldAsset.addFieldRevision(newFieldRevision, nextRevision);
                  } else {
                     // if the old revision number is not below the root
                     // revision, update the old fieldRevision value and keep
                     // its revision number; otherwise create a new
                     // fieldRevision at the root revision number
                     int rootRevision = getRootRevision(oldAsset);
                     // In draft mode a field revision already at or above the root revision is
                     // changed in place; an older one is left as history and a new revision at the
                     // root number holds the new value.
                     if (oldFieldRevision.getRevisionNumber() >= rootRevision) {
                        oldFieldRevision.setValue(newField.getValue());
                     } else {
                        NextRevision nr = new NextRevision();
                        nr.setRevisionNumber(rootRevision);
                        FieldRevision newFieldRevision = new FieldRevision(oldFieldRevision, nr);
                        newFieldRevision.setValue(newField.getValue());
                        oldAsset.addFieldRevision(newFieldRevision, nr);
                     }

                  }
               }
            } else {

               // new fieldRevision
               if (nextRevision == null) { // new fieldRevisions inherit the
                  // latest revision from the root Asset
                  NextRevision tempNextRevision = new NextRevision();
                  int rootRevision = getRootRevision(oldAsset);
                  tempNextRevision.setRevisionNumber(rootRevision);
                  FieldRevision newf = new FieldRevision(newField, tempNextRevision);
                  // A delete revision of 0 marks the new field revision as still live; its add and
                  // current revision are both the revision it is created in.
                  newf.setDeleteRevision(0);
                  newf.setAddRevision(tempNextRevision.getRevisionNumber());
                  newf.setRevisionNumber(tempNextRevision.getRevisionNumber());
                  oldAsset.addFieldRevision(newf, tempNextRevision);
               } else {
                  FieldRevision newf = new FieldRevision(newField, nextRevision);
                  newf.setDeleteRevision(0);
                  newf.setAddRevision(nextRevision.getRevisionNumber());
                  newf.setRevisionNumber(nextRevision.getRevisionNumber());
                  oldAsset.addFieldRevision(newf, nextRevision);
               }
            }

            // find old field from the asset and change its value
            Field oldField = getFieldForXpathAndIndex(oldAsset.getFieldsMap(), newField.getTtvXPath(),
                  newField.getIndices());
            if (oldField != null) {

               // puts the new value in, even if it is blank.
               oldField.setValue(newField.getValue());

            } else {

               // newly added field
               Field newf = new Field(newField);
               oldAsset.addField(newf);
            }
         }
      }
   }

   @SuppressWarnings("unchecked")
   protected <T extends IField> T getFieldForXpathAndIndex(Map<String, T> iFieldsMap, String xpath, List<Integer> indices) {

      // Lookup key is the XPath followed by the index list's toString, e.g. "/a/b" with indices
      // [0, 2] gives "/a/b[0, 2]"; the fields maps must be keyed the same way or nothing matches
      // and every field looks new or deleted.
      return iFieldsMap.get(xpath + indices);
   }



   /**
    * Gets the Asset tree corresponding to the input version number followed by
    * children.
    *
    * @param id
    *           the id of the asset to be retrieved.
    * @param revision
    *           the revision number of the asset to be retrieved.
    * @return the DOM representation of the asset with the input id rooted
    *         corresponding to specified Version number followed by children.
    * @throws MetadataException
    *            in case the input id does not refer to a valid asset.
    */

   @Override
   public Document get(IIdentifier id, String revision) throws MetadataException, SearchException, TranslationException {
      return get(id, revision, true);
   }

   public Document get(IIdentifier id, String revision, boolean filterRevisions) throws MetadataException, SearchException,
         TranslationException {
      logger.debug("In get(id, revision)");
      TTVId assetId = id.getAssetTTVId();

      return getRevision(assetId, revision, true, filterRevisions);
   }


   protected Document getRevision(TTVId ttvId, String revision, boolean isForReadOnly, boolean filterRevisions)
         throws SearchException, TranslationException {
      Asset asset = getAssetTree(ttvId, revision, isForReadOnly, filterRevisions);
      return convertAssetToXMLDocument(asset);
   }

   protected int parseThenGetInternalRevisionNumber(String revision) throws SearchException {
      int internalRevisionNumber;
      try {
         internalRevisionNumber = Asset.getInternalRevision(revision);
      } catch (RuntimeException e) {
         throw new SearchException("Revision: " + revision + " is not in the format of " + Asset.REVISION_FORMAT);
      }
      return internalRevisionNumber;
   }

   protected String parseThenGetExternalRevisionNumber(String revision) throws SearchException {
      String externalRevisionNumber;
      try {
         externalRevisionNumber = Asset.getExternalRevision(revision);
      } catch (RuntimeException e) {
         throw new SearchException("Revision: " + revision + " is not in the format of " + Asset.REVISION_FORMAT);
      }
      return externalRevisionNumber;
   }

   @Override
   public List<RootAssetRevision> getRevisions(IIdentifier id) throws MetadataException, SearchException,
         TranslationException {
      Asset asset = id.getAsset();
      if (!(asset instanceof Group)) {
         throw new MetadataException("Asset identified by input id: " + id + " is not a top-level asset!");
      }
      asset = metadataManagerDAO.getAsset(asset.getTTVId(), true, true);
      return ((Group) asset).getRevisions();
   }

   protected Asset findAsset(Asset searchCandidate, List<Asset> searchTargets) {

      SearchCriteria crit = prepareSearchPathById(searchCandidate.getFields());
      boolean assetFound = false;
      for (Asset searchTarget : searchTargets) {
         List<Field> fields = searchTarget.getFields();
         assetFound = isSearchCriteriaPresent(crit, fields);
         if (assetFound == true) {
            // return this Asset as it is the one!
            return searchTarget;
         }
      }
      return null;
   }

   protected Asset getAssetTree(TTVId ttvId, String revision, boolean isForReadOnly, boolean filterRevisions)
         throws SearchException {

      Asset asset;

      int internalRevisionNumber = 0;
      if (revision != null) {
         // Revision 0 means "latest" for the DAO, so an explicit revision must parse to a positive
         // number; "0" or below is rejected.
         internalRevisionNumber = parseThenGetInternalRevisionNumber(revision);
         if (internalRevisionNumber <= 0) {
            throw new SearchException("Version: " + revision + " is invalid, please provide a valid version.");
         }
      }

      try {
         asset = metadataManagerDAO.getAsset(ttvId, internalRevisionNumber, isForReadOnly, filterRevisions);
      } catch (InvalidRevisionException e) {
         throw new SearchException("Version: " + revision + " is invalid, please provide a valid version.");
      }

      return asset;
   }

   @Override
   public Document rollBackToRevision(TTVId ttvId, String revision) throws MetadataException, SearchException,
         TranslationException, InvalidRevisionException {
      // verify revision number
      verifyVersionNumber(ttvId, revision);

      // load old asset revision
      Asset oldAsset = getAssetTree(ttvId, revision, true, true);
      List<Asset> toBeMergedAssets = new ArrayList<Asset>();
      toBeMergedAssets.add(oldAsset);
      // The revision source is the fixed text "test"; the external revision is taken from the
      // requested revision string.
      RootAssetRevision rootAssetRevision = new RootAssetRevision("test", "Rollback to revision " + revision,
            parseThenGetExternalRevisionNumber(revision));

      // Prune is on, so children added after the target revision are logically deleted; rollback
      // mode forces a new revision.
      mergeSaveAssets(toBeMergedAssets, true, rootAssetRevision, true, false);
      // return latest revision
      return getRevision(ttvId, null, true, true);
   }

   private void verifyVersionNumber(TTVId ttvId, String revision) throws SearchException, InvalidRevisionException {
      Asset oldAsset = getAssetTree(ttvId, null, true, true);

      // Rolling back to the current version is refused, since it would only create a duplicate
      // revision.
      if (revision.equalsIgnoreCase(oldAsset.getVersion())) {
         throw new InvalidRevisionException("Can't rollback to latest version: " + revision
               + ", please try a different version.");
      }

   }

   @Override
   public List<Asset> save(Document doc, String revisionSource, String revisionComment, String externalRevision)
         throws MetadataException {
      // not implemented
      return null;
   }

   /**
    * @deprecated We will have a better method to identify the spec.
    * @see com.sysavio.metadatamanager.spec.ISpecHandler#getSpecName(org.w3c.dom.Document)
    */
   @Override
   @Deprecated
   public Spec getSpecName(Document doc) {
      String name = doc.getDocumentElement().getNodeName();
      if (name.equals(rootElementName)) {
         // Returns the spec field, which this class never sets since setSpec does nothing.
         return spec; // kept for legacy reasons
      }

      return null;
   }

   /**
    * This method will return the alias of the spec onto which the document was
    * mapped.
    *
    * @param doc
    *           the document.
    * @return string alias associated with this mapping otherwise null;
    *
    */
   @Override
   public String getSpecAlias(Document doc) {
      String name = doc.getDocumentElement().getNodeName();
      if (name.equals(rootElementName)) {
         return alias;
      }

      return null;
   }

   protected <N extends IField, O extends IField> List<O> getToBeDeleted(Map<String, N> newFieldsMap,
         List<O> oldFields, String assetType) {
      List<O> toBeDeletedFields = new ArrayList<O>();
      if (oldFields != null) {
         for (O oldField : oldFields) {
            // this field is part of the spec and we need to
            // consider
            if (isXPathPartOfSpec(assetType, oldField.getTtvXPath())) {
               N newField = this.getFieldForXpathAndIndex(newFieldsMap, oldField.getTtvXPath(), oldField.getIndices());
               // the field is not in the new asset so mark for
               // deletion
               if (newField == null) {
                  toBeDeletedFields.add(oldField);
               }
            } else {
               // Old fields with XPaths outside the spec are only logged and never deleted, since
               // they may belong to another spec.
               logger.warn("getToBeDeleted: " + "Could not find " + oldField.getTtvXPath() + " in " + assetType
                     + " TTV spec");
            }
         }
      }
      return toBeDeletedFields;
   }

   protected boolean isXPathPartOfSpec(String assetType, String ttvXPath) {
      // Type matching is case-insensitive; the XPath must match exactly as listed in the file.
      assetType = assetType.toLowerCase();
      Set<String> xpathSet = null;
      if (specSpecificTTVXpaths.containsKey(assetType)) {
         xpathSet = specSpecificTTVXpaths.get(assetType);
      }
      return ((xpathSet != null) && xpathSet.contains(ttvXPath));
   }

   /**
    * Stores the metadata assets from the document in the specified XML document
    * in memory and does not save it in the database. The data thus stored can be
    * subsequently merged with the new data in the input document.
    *
    * @param doc
    *           the input metadata Document.
    * @return the list merged assets if the document can be merged
    *
    * @throws MetadataException
    *            in case the data in the input document could not be parsed.
    */
   @Override
   @Transactional
   public List<Asset> mergeWithoutSave(Document doc) throws MetadataException {

      return mergeAssetsWithoutSave(null, doc, true);
   }

   /**
    * Stores the metadata assets from the document in the specified XML document
    * in memory and does not save it in the database. The data thus stored can be
    * subsequently merged with the new data in the input document.
    *
    * @param assetId
    *           the asset id to which the data in the document will be merged
    * @param doc
    *           the input metadata Document.
    * @return the list merged assets if the document can be merged
    *
    * @throws MetadataException
    *            in case the data in the input document could not be parsed.
    */
   @Override
   @Transactional
   public List<Asset> mergeWithoutSave(Long assetId, Document doc) throws MetadataException {
      Asset existingAsset = null;

      // get existing asset
      TTVId ttvId = IdentifierFactory.getTTVIdentifier(assetId.longValue());
      try {
         existingAsset = getMetadataManagerDAO().getAsset(ttvId, false, true);
      } catch (SearchException e) {
         throw new MetadataException("Unable to find asset with id=" + ttvId.getId());
      }

      return mergeAssetsWithoutSave(existingAsset, doc, true);
   }

   /**
    * Builds the metadata assets of the document in memory as new assets, without looking up or
    * merging stored ones, and does not save them.
    */
   @Override
   @Transactional
   public List<Asset> createNewAssetWithoutSave(Document doc) throws MetadataException {
      return mergeAssetsWithoutSave(null, doc, false);
   }

   private List<Asset> mergeAssetsWithoutSave(Asset assetToMerge, Document doc, boolean findExisting) throws MetadataException {

      List<Asset> returnAssets = new ArrayList<Asset>();
      List<Asset> assets = convertDocumentToAssets(doc);
      Iterator<Asset> assetIter = assets.iterator();
      Map<String, List<String>> cfs = getMetadataManagerDAO().getAllCustomFieldNames();
      while (assetIter.hasNext()) {
         Asset newAsset = assetIter.next();
         Asset existingAsset = null;

         // if an asset to merge was not sent in
         // try to find it based on id
         if (assetToMerge == null && findExisting) {
            try {
               // A SearchException while resolving the identifier means there is no stored asset,
               // and the incoming asset is treated as new.
               existingAsset = extractId(newAsset).getAsset();
            } catch (SearchException e) {
               // do nothing
            }
         } else {
            existingAsset = assetToMerge;
         }

         AssetUtil.deleteEmptyFields(newAsset);
         // Paths are set with no root because these assets are not attached to any stored tree.
         Asset.setPaths(newAsset, null); // no root Asset here
         // remove any custom fields not found in database
         AssetUtil.removeInvalidCustomFields(newAsset, cfs);

         // An inactive stored asset is treated like a missing one: the incoming asset starts fresh
         // instead of inheriting its fields and children.
         if (existingAsset == null || existingAsset.getState() == AssetState.INACTIVE) {
            // create a NextRevision
            // then we will copy Asset + Fields to FieldRevisions
            NextRevision nextRevision = new NextRevision();
            AssetUtil.copyFieldsToFieldRevisions(newAsset, nextRevision);
         } else {
            // then both the db asset and incoming asset share the same
            // identifier(s) and the fields and children of the db asset
            // find their way into the new asset.
            mergeRecursively(newAsset, existingAsset);
         }

         returnAssets.add(newAsset);
      }
      return returnAssets;
   }

   /**
    * Merges the existing asset tree into the new asset: identifiers and fields
    * not part of the spec are copied over, matching children are merged
    * recursively and children of types not part of the spec are copied into
    * the new asset.
    *
    * @param newAsset
    *           the asset being merged in
    * @param existingAsset
    *           the asset being merged to
    */

   protected void mergeRecursively(Asset newAsset, Asset existingAsset) {
      String assetType = getAssetType(newAsset);

      // Identity and original revision come from the stored asset, so the in-memory result points
      // to the same database record.
      newAsset.setTTVId(existingAsset.getTTVId());
      newAsset.setOriginalAssetID(existingAsset.getOriginalAssetID());
      newAsset.setOriginalRevisionNumber(existingAsset.getOriginalRevisionNumber());

      mergeFields(newAsset, existingAsset, assetType);

      for (Relation r : existingAsset.getRelations()) {
         Asset existingTargetAsset = r.getTargetAsset();
         String existingAssetType = getAssetType(existingTargetAsset);
         if (requireSpecSpecificMerging(existingAssetType)) {
            specSpecificMergingNoSave(newAsset, r, existingTargetAsset);
         } else {

            Asset newTargetAsset = findAsset(existingTargetAsset, newAsset.getImmediateChildren());
            if (newTargetAsset != null) {
               mergeRecursively(newTargetAsset, existingTargetAsset);
            } else {
               // Stored children that no incoming child matches are copied over only when their
               // type is outside the spec; missing spec children are dropped as deleted.
               if (!isAssetTypePartOfSpec(existingAssetType)) {
                  newAsset.addChild(copyAssetTree(existingTargetAsset));
               }
            }
         }
      }
   }

   /**
    * Creates a separate transient copy of the asset tree with the asset acting
    * as its root.
    *
    * @param asset
    *           the asset to copy
    * @return transient copy of the asset passed in
    */
   protected Asset copyAssetTree(Asset asset) {

      Asset copy = null;
      // Exact class checks are used, so a subclass of Group, Item or File leaves copy null and
      // throws at setTTVId.
      if (asset.getClass().equals(Group.class)) {
         copy = new Group();
         ((Group) copy).setType(asset.getAssetType());
      } else if (asset.getClass().equals(Item.class)) {
         copy = new Item();
         ((Item) copy).setType(asset.getAssetType());
      } else if (asset.getClass().equals(File.class)) {
         copy = new File();
      }

      copy.setTTVId(asset.getTTVId());
      copy.setOriginalAssetID(asset.getOriginalAssetID());
      copy.setOriginalRevisionNumber(asset.getOriginalRevisionNumber());

      for (Field f : asset.getFields()) {
         copy.addField(new Field(f));
      }

      for (Relation r : asset.getRelations()) {
         Asset targetAsset = r.getTargetAsset();
         copy.addChild(copyAssetTree(targetAsset));
      }
      return copy;
   }

   /**
    * Places any fields found in the existing asset that are not part of the
    * spec into the new asset.
    *
    * @param newAsset
    *           the asset being merged in
    * @param existingAsset
    *           the asset being merged to
    * @param assetType
    *           the type of the asset
    */
   protected void mergeFields(Asset newAsset, Asset existingAsset, String assetType) {

      List<Field> oldFields = existingAsset.getFields();

      for (Field f : oldFields) {
         // Stored fields not in the incoming asset and not owned by the spec are kept; spec-owned
         // ones are left out so they count as removed.
         Field newField = getFieldForXpathAndIndex(newAsset.getFieldsMap(), f.getTtvXPath(), f.getIndices());

         // if field is not found, migrate it to the new asset tree
         if (newField == null) {
            // ignore fields that are part of the spec
            if (!isXPathPartOfSpec(assetType, f.getTtvXPath())) {
               newAsset.addField(new Field(f));
            }
         }
      }
   }

   @Override
   public Document convertAssetToXMLDocument(Asset asset) throws TranslationException {
      Document tree = new Binder().bind(asset);
      // The tree is re-parsed before translation; kludge can return null, and translate then gets
      // null.
      return this.getFromTTV().translate(kludge(tree));
   }

   /*
    * (non-Javadoc)
    *
    * @see com.sysavio.metadatamanager.spec.ISpecHandler#getSpecName()
    */
   @Override
   public String getSpecName() {
      return alias;
   }

   /**
    * @return the alias
    */
   public String getAlias() {
      return alias;
   }

   /**
    * @param alias the alias to set
    */
   @Override
   public void setAlias(String alias) {
      this.alias = alias;
   }

   /**
    * Builds a search field specification representing the asset's unique
    * specification values or group of values.
    *
    * @param asset The asset whose specification values will be used to build the
    *           search field criteria
    * @return the search fields, or null if the asset has no specification key
    */
   @Override
   public ExpList getSearchFieldsToValidatePersistedCopies(Asset asset) {
      SearchCriteria assetKey = getAssetSpecificationKey(asset);
      // No key, or a key with no criteria, means there is nothing to compare against, so null is
      // returned instead of an empty search.
      if ((assetKey == null) || assetKey.isEmptyCriteria()) {
         return null;
      }
      return new SearchFieldBuilder().getAssetSearchFields(assetKey, false);
   }

   /**
    * Takes an asset and builds a key based on the asset's identifiers
    *
    * @param asset The asset to extract identifiers from
    * @return The asset key for searching
    */
   protected SearchCriteria getAssetSpecificationKey(Asset asset) {
      IIdentifier identifier = extractId(asset);
      if (!identifier.isValidIdentifier()) {
         return null;
      }

      Map<String, String> idPaths = identifier.getTTVPaths();
      Map<String, String> identifiers = identifier.getSpecIdentifiers();

      SearchCriteria criteria = new SearchCriteria();
      for (String specificationIDXPath : idPaths.keySet()) {
         String ttvIDXPath = idPaths.get(specificationIDXPath);
         String value = identifiers.get(specificationIDXPath);
         // if ASSET_ID is among the identifiers, return null search criteria
         // so that the content is not validated on the backend.
         if (AssetSearchKey.ASSET_ID.toString().equals(ttvIDXPath)) {
            return null;
         }

         // an identifier may exist but not have a value; empty values are
         // put into the criteria as null.
         if ((value != null) && value.equals("")) {
            value = null;
         }

         criteria.put(ttvIDXPath, value);
      }

      return criteria;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void associateTitleToSeries(Asset rootAsset, Long seriesDocumentId,
         Long seasonAssetId) throws MetadataException {
      ((Group) rootAsset).setSeriesDocumentId(seriesDocumentId);
      ((Group) rootAsset).setSeasonAssetId(seasonAssetId);
      getMetadataManagerDAO().saveAsset(rootAsset);

   }

}
