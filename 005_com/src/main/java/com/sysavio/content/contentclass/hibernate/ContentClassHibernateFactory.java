/*
 * Converts between ContentClass domain objects and their Hibernate entities, and between partner
 * metadata objects and partner entities. Metadata travels as XML, marshalled and unmarshalled by
 * ContentClassJaxbService. Special usage and type are stored as enum ordinals. The type is
 * resolved back through the entity's linked type row. The cache-based createContentClassHibernate
 * needs a current Hibernate session, because it loads the type row from it. It also rewrites
 * reference titles inside the caller's metadata before marshalling.
 */
package com.sysavio.content.contentclass.hibernate;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClassType;
import com.sysavio.content.contentclass.entities.ReferenceTitle;
import com.sysavio.content.contentclass.jaxb.ContentClassJaxbService;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Helper class to create/load Content Class entities.
 */
public class ContentClassHibernateFactory {

    /**
     * Holds static helpers only, so it cannot be instantiated.
     */
    private ContentClassHibernateFactory() {
    }

    /**
     * Maps a stored id to a SpecialUsage: 1 gives PreRoll, 2 gives PostRoll, and 0 or any other
     * value, such as 7, gives None. A null argument fails when the switch unboxes it.
     */
    public static ContentClass.SpecialUsage getSpecialUsage(Integer specialUsageId) {
        ContentClass.SpecialUsage specialUsage;
        switch (specialUsageId) {
            case 1:
                specialUsage = ContentClass.SpecialUsage.PreRoll;
                break;
            case 2:
                specialUsage = ContentClass.SpecialUsage.PostRoll;
                break;
            case 0:
            default:
                specialUsage = ContentClass.SpecialUsage.None;
                break;
        }
        return specialUsage;
    }

    /**
     * Copies the scalar columns and type but leaves metadata unset, for listings that do not need
     * the XML parsed.
     */
    public static ContentClass createContentClassWithoutMetadata(ContentClassEntity cch) {
        if (cch == null) {
            return null;
        }
        ContentClass cc = new ContentClass();
        cc.setId(cch.id);
        cc.setName(cch.name);
        cc.setDescription(cch.description);
        cc.setDefault(cch.isDefault);
        cc.setSpecialUsage(getSpecialUsage(cch.specialUsageId));

        ContentClassTypeEntity contentClassType = cch.getContentClassType();
        // With no linked type row, both type and contentClassType stay unset on the result.
        if (contentClassType != null) {
            cc.setType(ContentClass.getTypeById(contentClassType.getId()));
            cc.setContentClassType(new ContentClassType(contentClassType.getId().longValue(), contentClassType.getName(), contentClassType.isTitleGroup()));
        }

        return cc;
    }

    public static ContentClass createContentClass(ContentClassEntity cch) throws ContentClassPersistenceException {
        ContentClass cc = createContentClassWithoutMetadata(cch);
        ContentClassJaxbService jaxb = new ContentClassJaxbService();
        // The stored XML is parsed into the metadata object; parse errors surface as
        // ContentClassPersistenceException.
        cc.setMetadata(jaxb.unmarshalContentClassMetadata(cch.metadataXml));
        return cc;
    }

    /**
     * Public parse entry point, used by GetOptionsWork to read raw XML column values.
     */
    public static ContentClassMetadata parseMetadata(String xml) throws ContentClassPersistenceException {
        ContentClassJaxbService jaxb = new ContentClassJaxbService();
        return jaxb.unmarshalContentClassMetadata(xml);
    }

    /**
     * This method maps an interface class to a hibernate class.
     *
     * @param cc A public interface {@link ContentClass} to be mapped to a hibernate class
     * @param contentClassCache Known content classes, used to resolve reference title content classes by name
     * @return A {@link ContentClassEntity}
     * @throws ContentClassPersistenceException - any exception that is converted into an ContentClassPersistenceException which is thrown from this method
     */
    public static ContentClassEntity createContentClassHibernate(ContentClass cc, Map<Long, ContentClass> contentClassCache) throws ContentClassPersistenceException {
        if (cc == null) {
            return null;
        }
        ContentClassEntity cch = new ContentClassEntity();

        cch.id = cc.getId();
        cch.name = cc.getName();
        cch.description = cc.getDescription();
        cch.isDefault = cc.isDefault();
        // Stored as the enum ordinal; reading it back goes through getSpecialUsage.
        cch.specialUsageId = cc.getSpecialUsage().ordinal();

        // Loads the type row by the Type ordinal from the current session. If no row has that id,
        // the entity is left without a type.
        ContentClassTypeEntity contentClassType = HibernateContext.getContext().getCurrentSession().get(ContentClassTypeEntity.class, cc.getType().ordinal());

        if (contentClassType != null) {
            cch.setContentClassType(contentClassType);
        }

        ContentClassMetadata metadata = cc.getMetadata();
        // Without metadata, metadataXml stays null and reference titles are not touched.
        if (metadata == null) {
            return cch;
        }
        // Modifies the caller's metadata in place, so the ContentClass passed in comes back with
        // its reference title list changed.
        setReferenceTitle(metadata, contentClassCache);
        cch.metadataXml = new ContentClassJaxbService().marshalContentClassMetadata(metadata);
        return cch;
    }

    /**
     * For callers with a session of their own (the upgrade tools): the type row is referenced by
     * its id, the Type ordinal, and reference titles are kept as they are.
     */
    public static ContentClassEntity createContentClassHibernate(ContentClass cc) throws ContentClassPersistenceException {
        if (cc == null) {
            return null;
        }
        ContentClassEntity cch = new ContentClassEntity();
        cch.id = cc.getId();
        cch.name = cc.getName();
        cch.description = cc.getDescription();
        cch.isDefault = cc.isDefault();
        cch.specialUsageId = cc.getSpecialUsage().ordinal();
        // Builds a type entity carrying only its id, so no session lookup is needed here.
        ContentClassTypeEntity contentClassType = new ContentClassTypeEntity();
        contentClassType.setId(cc.getType().ordinal());
        cch.setContentClassType(contentClassType);
        if (cc.getMetadata() != null) {
            cch.metadataXml = new ContentClassJaxbService().marshalContentClassMetadata(cc.getMetadata());
        }
        return cch;
    }

    private static void setReferenceTitle(ContentClassMetadata metadata, Map<Long, ContentClass> contentClassCache) {
        // Indexes the cached classes by name, skipping null entries. Two cached classes with the
        // same name make Collectors.toMap throw IllegalStateException.
        Map<String, ContentClass> existedContentClassMap = new ArrayList<>(contentClassCache.values()).stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(ContentClass::getName, existedContentClass -> existedContentClass));

        if (metadata == null) {
            return;
        }
        ReferenceTitle referenceTitle = metadata.getReferenceTitle();
        if (referenceTitle == null) {
            return;
        }
        // Example: allowed classes named A and X, with A cached under id 5. A gets id 5 and a null
        // name, leaving the id as its reference. X is not cached and is removed from the list.
        Iterator<ContentClass> iterator = referenceTitle.getAllowedContentClasses().iterator();
        while (iterator.hasNext()) {
            ContentClass contentClass = iterator.next();
            String contentClassName = contentClass.getName();
            if (existedContentClassMap.containsKey(contentClassName)) {
                contentClass.setId(existedContentClassMap.get(contentClassName).getId());
                contentClass.setName(null);
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * This method maps a hibernate class to an interface class.
     *
     * @param entity A {@link ContentClassPartnerEntity} to be mapped
     * @return A {@link ContentClassPartner}
     * @throws ContentClassPersistenceException - Any internal exception that occurs parsing xml metadata is converted to a ContentClassPersistenceException and thrown.
     */
    public static ContentClassPartner createContentClassPartner(ContentClassPartnerEntity entity) throws ContentClassPersistenceException {
        ContentClassPartner ccp = new ContentClassPartner();
        ccp.setContentClassId(entity.getContentClassId());
        ccp.setPartnerId(entity.getPartnerId());

        // A partner row without XML gives a ContentClassPartner whose metadata stays unset.
        if (entity.getMetadataXml() != null) {
            ContentClassJaxbService jaxb = new ContentClassJaxbService();
            ccp.setMetadata(jaxb.unmarshalContentClassMetadata(entity.getMetadataXml()));
        }

        return ccp;
    }

    public static ContentClassPartnerEntity createContentClassPartnerEntity(ContentClassPartner ccp) throws ContentClassPersistenceException {

        ContentClassPartnerEntity entity = new ContentClassPartnerEntity(ccp.getContentClassId(), ccp.getPartnerId());

        ContentClassJaxbService jaxb = new ContentClassJaxbService();
        // With no metadata, the entity's XML stays unset.
        if (ccp.getMetadata() != null) {
            entity.setMetadataXml(jaxb.marshalContentClassMetadata(ccp.getMetadata()));
        }
        return entity;
    }
}
