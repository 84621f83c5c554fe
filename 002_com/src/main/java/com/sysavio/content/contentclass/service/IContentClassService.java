/*
 * Declares the content class service contract, which extends the workflow Service type and exposes
 * a SERVICE_NAME constant. It covers reads and writes of content classes and their partner links,
 * merged partner metadata and its application onto a Title, XML marshalling, and a cache hook.
 * Every method except updateContentClassCache declares the checked
 * ContentClassPersistenceException, so callers must handle or propagate it.
 */
package com.sysavio.content.contentclass.service;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClassPartnerList;
import com.sysavio.content.contentclass.entities.ContentClassType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IContentClassService extends Service {

	/**
	 * Interface fields are implicitly public, static and final, so this name is a compile-time
	 * constant shared by every implementation.
	 */
	String SERVICE_NAME = "ContentClassService";
	
	public List<ContentClass> getAllContentClassesWithoutMetadata() throws ContentClassPersistenceException;
	
	public List<ContentClassPartner> getAllContentClassPartnersWithoutMetadata() throws ContentClassPersistenceException;
	
	/**
	 * Takes a primitive long id, while the two map methods below select by a String partner name
	 * instead.
	 */
	public List<ContentClass> getPartnerContentClassesWithoutMetadata(long partnerId) throws ContentClassPersistenceException;
	
	/**
	 * Returns the nested ContentClass.Type, which differs from the ContentClassType returned by
	 * getContentClassType; that method also takes an int id rather than a long.
	 */
	public ContentClass.Type getContentClassTypeById(long contentClassId) throws ContentClassPersistenceException;
	
	public ContentClass getContentClassById(long contentClassId) throws ContentClassPersistenceException;
	
	/**
	 * Returns a boxed Long, like the three fixed-id getters below. The type can carry null, and
	 * auto-unboxing a null into a long throws NullPointerException.
	 */
	public Long getContentClassIdByName(String name) throws ContentClassPersistenceException;
	
	public Long getDefaultContentClassId() throws ContentClassPersistenceException;
	
	public Long getSeriesContentClassId() throws ContentClassPersistenceException;
	
	public Long getCategoryContentClassId() throws ContentClassPersistenceException;
	
	public Long getOfferContentClassId() throws ContentClassPersistenceException;
	
	public boolean contentClassNameExists(String name) throws ContentClassPersistenceException;
	
	public void saveContentClass(ContentClass contentClass) throws ContentClassPersistenceException;
 
	public void deleteContentClassById(long contentClassId) throws ContentClassPersistenceException;
 
	/**
	 * Accepts any Collection of boxed ids, such as a List or a Set, where deleteContentClassById
	 * takes a single primitive id.
	 */
	public void deleteContentClassesById(Collection<Long> contentClassIds) throws ContentClassPersistenceException;
	
	/**
	 * Unlike getContentClassPartnerMetadata, this variant takes an extra boolean flag, so callers
	 * must choose a value for it explicitly.
	 */
	public ContentClassPartner getContentClassPartner(long contentClassId, long partnerId, boolean enforceCCPartnerAssociation) throws ContentClassPersistenceException;
	
	public ContentClassPartner getContentClassPartnerMetadata(long contentClassId, long partnerId) throws ContentClassPersistenceException;
	
	public List<ContentClassPartner> getContentClassPartnersByContentClassId(long contentClassId, boolean isFetchMetadata, boolean isValidate) throws ContentClassPersistenceException;
	
	/**
	 * Forms an ingest/view pair with the next method, mirroring applyContentClassMetadataForIngest
	 * and applyContentClassMetadataForView. Both take the same (contentClassId, partnerId)
	 * arguments and return one ContentClassPartner.
	 */
	public ContentClassPartner getMergedContentClassPartnerMetadataForIngest(long contentClassId, long partnerId) throws ContentClassPersistenceException;

	public ContentClassPartner getMergedContentClassPartnerMetadataForView(long contentClassId, long partnerId) throws ContentClassPersistenceException;
	
	public void saveContentClassPartner(ContentClassPartner contentClassPartner) throws ContentClassPersistenceException;
	
	public void deleteContentClassPartner(ContentClassPartner contentClassPartner) throws ContentClassPersistenceException;
	
	/**
	 * Both map methods are keyed by boxed Long values and select by partner name.
	 * getPartnerIdByName turns such a name into the boxed id that the id-based methods take.
	 */
	public Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String partnerName) throws ContentClassPersistenceException;
	
	public Map<Long, ContentClassPartnerList> getCategoryContentClassPartnerMap(String partnerName) throws ContentClassPersistenceException;
	
	/**
	 * Returns nothing, so callers see any effect only through the passed Title or other state.
	 */
	public void applyContentClassMetadataForIngest(Title title) throws ContentClassPersistenceException;

	public void applyContentClassMetadataForView(Title title) throws ContentClassPersistenceException;

	public boolean contentClassAssociatedWithTitle(long contentClassId) throws ContentClassPersistenceException;

	public boolean contentClassPartnerExists(long contentClassId, long partnerId) throws ContentClassPersistenceException;
	
	/**
	 * Pairs with unmarshalContentClass, which takes a String and yields a ContentClass. The
	 * WithPartners pair below adds a List<ContentClassPartner> parameter on both sides.
	 */
	public String marshalContentClass(ContentClass contentClass) throws ContentClassPersistenceException;
	
	public ContentClass unmarshalContentClass(String xml) throws ContentClassPersistenceException;
	
	public String marshalContentClassWithPartners(ContentClass contentClass, List<ContentClassPartner> contentClassPartners) throws ContentClassPersistenceException;
	
	public ContentClass unmarshalContentClassWithPartners(String xml, List<ContentClassPartner> contentClassPartners) throws ContentClassPersistenceException;
	
	public Long getPartnerIdByName(String partnerName) throws ContentClassPersistenceException;
	
	/**
	 * Returns a two-level map from String keys to String-to-String maps; this signature does not
	 * fix what the keys are.
	 */
	public Map<String, Map<String, String>> getFieldsWithOptions() throws ContentClassPersistenceException;
	
	public Date getContentClassLastUpdateDate() throws ContentClassPersistenceException;
	
	public boolean isCategoryPackage(long titleId) throws ContentClassPersistenceException;
	
	/**
	 * Declares no checked exception, unlike every other method here, so callers need no try block
	 * around it. It takes one id plus a flag that marks a delete.
	 */
	public void updateContentClassCache(long contentClassId, boolean isDelete);

	/**
	 * The type row (id, name, title group) of the content class type with the given id.
	 */
	public ContentClassType getContentClassType(int typeId) throws ContentClassPersistenceException;

	/**
	 * The content class with the given name, or null when there is none.
	 */
	public ContentClass getContentClassByName(String name) throws ContentClassPersistenceException;

	/**
	 * Whether titles of the one content class reference titles of the other.
	 */
	public boolean isTitleAssociatedBetweenContentClasses(long contentClassId, long associatedContentClassId)
			throws ContentClassPersistenceException;
}
