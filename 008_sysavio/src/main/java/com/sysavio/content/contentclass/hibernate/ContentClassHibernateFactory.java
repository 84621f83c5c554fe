/*
 * Converts between the ContentClass domain object and the flat ContentClassEntity record, and
 * between ContentClassPartner and ContentClassPartnerEntity. In the record, type and special usage
 * are integer codes: reads map them through switch statements and writes store the enum ordinals.
 * Metadata travels as XML text, and each conversion creates its own ContentClassJaxbService to
 * parse or produce it. Null metadata on either side stays null. All methods are static.
 */
package com.sysavio.content.contentclass.hibernate;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClass.SpecialUsage;
import com.sysavio.content.contentclass.entities.ContentClass.Type;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.jaxb.ContentClassJaxbService;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;

/**
 * A factory for converting between ContentClass entity objects and Hibernate entity proxy objects.
 */
public class ContentClassHibernateFactory {

    private ContentClassHibernateFactory() {
        
    }
    
    /**
     * Copies the scalar columns but leaves metadata unset, so no XML is parsed. A null record
     * returns null.
     */
    public static ContentClass createContentClassWithoutMetadata(ContentClassEntity entity) {
        if (entity == null)
            return null;
        ContentClass cc = new ContentClass();
        cc.setId(entity.id);
        // Type codes 0, 1 and 2 map to Package, Series and Category. Any other code, such as 7,
        // falls back to Package.
        switch (entity.typeId) {
            case 0: cc.setType(Type.Package); break;
            case 1: cc.setType(Type.Series); break;
            case 2: cc.setType(Type.Category); break;
            default: cc.setType(Type.Package); break;
        }
        cc.setName(entity.name);
        cc.setDescription(entity.description);
        cc.setDefault(entity.isDefault);
        // Code 1 is PreRoll and 2 is PostRoll. Code 0 and any unknown code give None.
        switch (entity.specialUsageId) {
            case 1: cc.setSpecialUsage(SpecialUsage.PreRoll); break;
            case 2: cc.setSpecialUsage(SpecialUsage.PostRoll); break;
            default: cc.setSpecialUsage(SpecialUsage.None); break;
        }
        return cc;
    }
    
    /**
     * Builds the scalar fields through createContentClassWithoutMetadata, then parses metadataXml.
     * A null metadataXml gives null metadata, and a parse failure surfaces as
     * ContentClassPersistenceException.
     */
    public static ContentClass createContentClass(ContentClassEntity entity) throws ContentClassPersistenceException {
        ContentClass cc = createContentClassWithoutMetadata(entity);
        // Parse the metadata XML string into a ContentClassMetadata object.
        ContentClassJaxbService marshalService = new ContentClassJaxbService();
        cc.setMetadata(marshalService.unmarshalContentClassMetadata(entity.metadataXml));
        return cc;
    }
    /**
     * Parses stored metadata XML without building a ContentClass. Null input returns null.
     */
    public static ContentClassMetadata parseMetadata(String metadataXml) throws ContentClassPersistenceException {
		ContentClassJaxbService marshalService = new ContentClassJaxbService();
		return marshalService.unmarshalContentClassMetadata(metadataXml);
    }
    
	/**
	 * Type and special usage are stored as enum ordinals, so reordering the Type or SpecialUsage
	 * constants changes the codes written here.
	 */
	public static ContentClassEntity createContentClassHibernate(ContentClass entity) throws ContentClassPersistenceException {
		if (entity == null)
			return null;
		ContentClassEntity ccEntity = new ContentClassEntity();
		ccEntity.id = entity.getId();
		ccEntity.typeId = entity.getType().ordinal();
		ccEntity.name = entity.getName();
		ccEntity.description = entity.getDescription();
		ccEntity.isDefault = entity.isDefault();
		ccEntity.specialUsageId = entity.getSpecialUsage().ordinal();
        // Marshal the content class's metadata into XML text.
		ContentClassJaxbService marshalService = new ContentClassJaxbService();
		// metadataXml stays null when there is no metadata, and createContentClass reads that back
		// as null metadata.
		if (entity.getMetadata() != null)
			ccEntity.metadataXml = marshalService.marshalContentClassMetadata(entity.getMetadata());
		return ccEntity;
	}
	
    /**
     * Copies the two ids and parses metadata only when XML is present. The record has no partner
     * name to carry over.
     */
    public static ContentClassPartner createContentClassPartner(ContentClassPartnerEntity entity) throws ContentClassPersistenceException {
        ContentClassPartner partner = new ContentClassPartner();
        partner.setContentClassId(entity.getContentClassId());
        partner.setPartnerId(entity.getPartnerId());
        if (entity.getMetadataXml() != null) {
            ContentClassJaxbService marshalService = new ContentClassJaxbService();
            partner.setMetadata(marshalService.unmarshalContentClassMetadata(entity.getMetadataXml()));
        }
        return partner;
    }

    /**
     * Builds the id-only record and marshals metadata only when the partner has some; otherwise
     * metadataXml stays null.
     */
    public static ContentClassPartnerEntity createContentClassPartnerEntity(ContentClassPartner partner) throws ContentClassPersistenceException {
        ContentClassPartnerEntity entity = new ContentClassPartnerEntity(partner.getContentClassId(), partner.getPartnerId());
        ContentClassJaxbService marshalService = new ContentClassJaxbService();
        if (partner.getMetadata() != null) {
            entity.setMetadataXml(marshalService.marshalContentClassMetadata(partner.getMetadata()));
        }
        return entity;
    }

}
