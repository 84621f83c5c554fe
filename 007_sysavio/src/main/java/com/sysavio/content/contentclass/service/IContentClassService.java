/*
 * Declares the contract of the content-class service, which is registered under a fixed service
 * name. It covers lookups of content classes and of their per-partner records, with or without
 * metadata, and saves and deletes of both. It also covers per-user maps of partner lists, applying
 * class metadata to titles, and XML marshalling in both directions. Every method except
 * updateContentClassCache declares ContentClassPersistenceException, so callers must handle it on
 * each read and write.
 */
package com.sysavio.content.contentclass.service;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClassPartnerList;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IContentClassService extends Service {
    /**
     * Interface fields are implicitly public static final, so every implementer and caller shares
     * this one string value as the service's name.
     */
    public static final String SERVICE_NAME = "ContentClassService";

    List<ContentClass> getAllContentClassesWithoutMetadata() throws ContentClassPersistenceException;

    List<ContentClassPartner> getAllContentClassPartnersWithoutMetadata() throws ContentClassPersistenceException;

    List<ContentClass> getPartnerContentClassesWithoutMetadata(long partnerId) throws ContentClassPersistenceException;

    List<Long> getPartnerContentClassIds(long partnerId) throws ContentClassPersistenceException;

    ContentClass.Type getContentClassTypeById(long contentClassId) throws ContentClassPersistenceException;

    ContentClass getContentClassById(long contentClassId) throws ContentClassPersistenceException;

    /**
     * Returning a boxed Long, unlike the primitive ids these methods take, leaves room for a null
     * result; unboxing it without a check would throw NullPointerException.
     */
    Long getContentClassIdByName(String name) throws ContentClassPersistenceException;

    Long getDefaultContentClassId() throws ContentClassPersistenceException;

    Long getSeriesContentClassId() throws ContentClassPersistenceException;

    Long getCategoryContentClassId() throws ContentClassPersistenceException;

    Long getOfferContentClassId() throws ContentClassPersistenceException;

    boolean contentClassNameExists(String name) throws ContentClassPersistenceException;

    void saveContentClass(ContentClass contentClass) throws ContentClassPersistenceException;

    void deleteContentClassById(long contentClassId) throws ContentClassPersistenceException;

    /**
     * Bulk form of deleteContentClassById, taking any Collection, so a List or Set of ids both
     * fit.
     */
    void deleteContentClassesById(Collection<Long> contentClassIds) throws ContentClassPersistenceException;

    /**
     * The boolean lets the caller choose whether the class-partner association is enforced for
     * this lookup; the name enforceCCPartnerAssociation is kept as declared.
     */
    ContentClassPartner getContentClassPartner(long contentClassId, long partnerId, boolean enforceCCPartnerAssociation) throws ContentClassPersistenceException;

    /**
     * Retrieves the content class partner metadata for the given content class and partner.
     *
     * @param contentClassId
     * @param partnerId
     * @return ContentClassPartner having diff info.
     * @throws ContentClassPersistenceException
     */
    ContentClassPartner getContentClassPartnerMetadata(long contentClassId, long partnerId) throws ContentClassPersistenceException;

    /**
     * Two independent flags give four combinations; the caller chooses whether metadata is loaded
     * and whether categories are included.
     */
    List<ContentClassPartner> getContentClassPartnersByContentClassId(long contentClassId, boolean loadMetadata, boolean includeCategories)
            throws ContentClassPersistenceException;

    /**
     * Retrieves the full content class partner metadata object, and merges the contents
     * of the XML including the fields marked as input only (text_value_input, etc)
     *
     * @param contentClassId
     * @param partnerId
     * @throws ContentClassPersistenceException
     */
    ContentClassPartner getMergedContentClassPartnerMetadataForIngest(long contentClassId, long partnerId)
            throws ContentClassPersistenceException;


    /**
     * Retrieves the full content class partner metadata object, and merges the contents
     * of the XML excluding the fields marked as input only (text_value_input, etc)
     *
     * @param contentClassId
     * @param partnerId
     * @throws ContentClassPersistenceException
     */
    ContentClassPartner getMergedContentClassPartnerMetadataForView(long contentClassId, long partnerId)
            throws ContentClassPersistenceException;

    void saveContentClassPartner(ContentClassPartner contentClassPartner) throws ContentClassPersistenceException;

    void deleteContentClassPartner(ContentClassPartner contentClassPartner) throws ContentClassPersistenceException;

    /**
     * Keyed by a Long id per user name, each value is a ContentClassPartnerList; the category
     * variant below has the same shape.
     */
    Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String userName) throws ContentClassPersistenceException;

    Map<Long, ContentClassPartnerList> getCategoryContentClassPartnerMap(String userName) throws ContentClassPersistenceException;

    void applyContentClassMetadataForIngest(Title savedTitle) throws ContentClassPersistenceException;

    void applyContentClassMetadataForView(Title title) throws ContentClassPersistenceException;

    boolean contentClassAssociatedWithTitle(long contentClassId) throws ContentClassPersistenceException;

    boolean contentClassPartnerExists(long contentClassId, long partnerId) throws ContentClassPersistenceException;

    String marshalContentClass(ContentClass contentClass) throws ContentClassPersistenceException;

    ContentClass unmarshalContentClass(String xml) throws ContentClassPersistenceException;

    String marshalContentClassWithPartners(ContentClass contentClass, List<ContentClassPartner> contentClassPartners) throws ContentClassPersistenceException;

    /**
     * Only the ContentClass is returned, so any partner data read from the XML can reach the
     * caller only through that class or the list passed in.
     */
    ContentClass unmarshalContentClassWithPartners(String xml, List<ContentClassPartner> contentClassPartners) throws ContentClassPersistenceException;

    Long getPartnerIdByName(String partnerName) throws ContentClassPersistenceException;

    /**
     * Two-level map of strings: the outer key selects a field and the inner map holds that field's
     * options as string pairs.
     */
    Map<String, Map<String, String>> getFieldsWithOptions() throws ContentClassPersistenceException;

    Date getContentClassLastUpdateDate() throws ContentClassPersistenceException;

    boolean isCategoryPackage(long titleId) throws ContentClassPersistenceException;

    /**
     * The only method here without a throws clause, so any failure can surface to callers only as
     * an unchecked exception; the boolean selects delete versus refresh for the given id.
     */
    void updateContentClassCache(long contentClassId, boolean delete);
}
