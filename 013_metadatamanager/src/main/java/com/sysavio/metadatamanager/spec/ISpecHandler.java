/*
 * Declares everything one specification's handler offers. It stores, merges, reads, rolls back and
 * deletes documents, and converts between the spec's XML documents and assets through the toTTV
 * and fromTTV translators. It also validates by schema, rule validators and field rules, and
 * produces identifiers for the spec. The setters for the mapping URL, xpath stream, translators,
 * rule manager, validators and alias supply configuration that those operations read.
 * AssetValidator drives its uniqueness checks through extractId and getSpecName: each handler's
 * identifier for an asset becomes a search key, and a duplicate fails with a message naming the
 * spec.
 */
package com.sysavio.metadatamanager.spec;

import com.ericsson.cms.criteria.ExpList;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.model.Spec;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.validation.ValidationError;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Interface used for handling the processing content from a particular specification
 */
public interface ISpecHandler
{
	public List<IIdentifier> put(Document doc)throws MetadataException;
	public List<IIdentifier> put(Document doc, String spec_revision, String identifierType, String availableTransactionRollbacks) throws MetadataException;
	public List<Asset> mergeWithoutSave(Document doc) throws MetadataException ;
	public List<Asset> mergeWithoutSave(Long parentDocId , final Document document) throws MetadataException ;
	/**
	 * Builds the assets of the document as new assets, without merging stored ones or saving.
	 */
	public List<Asset> createNewAssetWithoutSave(Document doc) throws MetadataException;
	/**
	 * Translates the document to TTV and binds it to assets, without merging or saving.
	 */
	public List<Asset> convertDocumentToAssets(Document doc) throws MetadataException;
	public Document get (IIdentifier id)throws MetadataException, SearchException, TranslationException;
	public  List<IIdentifier> getIdentifiers(Document doc) throws MetadataException;
	/**
	 * AssetValidator calls isValidIdentifier on the result without a null check. A result whose
	 * TTV paths include the asset-id key yields no uniqueness key, so that asset is skipped.
	 */
	public IIdentifier extractId( Asset asset) ; 
	public  List<RootAssetRevision> getRevisions(IIdentifier id) throws MetadataException, SearchException, TranslationException;
	public Document get (IIdentifier id, String revision) throws MetadataException, SearchException, TranslationException;
	/**
	 * In SingleTitleNewSpecHandler, ECMFBinder binds only this asset into a TTV document, which is
	 * then passed to the getFromTTV translator. The fromTTV translator must therefore be set
	 * before this is called.
	 */
	public Document convertAssetToXMLDocument(Asset asset) throws TranslationException;
	public Document rollBackToRevision(TTVId ttvId, String revision) throws MetadataException, SearchException, TranslationException, InvalidRevisionException;
	public List<Asset> save(Document doc) throws MetadataException;
	public List<Asset> save(Document doc, String spec_revision, String identifierType, String availableTransactionRollbacks) throws MetadataException;
	public List<Asset> incrementalSave(Document doc) throws MetadataException;
	public List<IIdentifier> deleteAll(List<IIdentifier> identifiers);
	public void deleteUnique(IIdentifier id) throws SearchException;
	public List<ValidationError> validateSchema(Document doc);
	public Map<String, IValidator> getRuleValidators();
	public  IRuleManager getRuleManager();
	public  List<ValidationError> customValidate( Document doc, IValidator validatorType, String typeTag);
	public List<ValidationError> validateField( Document doc, IValidator validatorType, String typeTag);
	@Deprecated
	public Spec getSpecName( Document doc) ;
	public String getSpecAlias(Document doc) ;
	public IdentifierBase getIdentifier();
	public void setMappingResourceUrl(URL mappingResourceUrl);
	public void setSpecSpecificTTVXpathsStream(InputStream specXPathsStream) ;
	public ITranslator getToTTV() ;
	public void setToTTV(ITranslator toTTV) ;
	/**
	 * This is the translator that convertAssetToXMLDocument uses to turn a bound TTV document back
	 * into spec XML.
	 */
	public ITranslator getFromTTV();
	public void setFromTTV(ITranslator fromTTV);
	public void setRuleManager( IRuleManager ruleManager);
	public void setRuleValidators( Map<String, IValidator> ruleValidators);
	public TTVId getTTVId(Asset rootAsset, Asset asset) throws SearchException ;
	/**
	 * AssetValidator puts this name into its duplicate-key messages, written as name.assetKey=key
	 * for each key it searches.
	 */
	public String getSpecName();
	public String getSpecDisplayName();
	public void setAlias( String alias) ;
	public ExpList getSearchFieldsToValidatePersistedCopies(Asset asset) ;
	public AssetSearchService getSearchService();
	public void associateTitleToSeries(Asset rootAsset, Long titleId, Long relationKey) throws MetadataException;
}
