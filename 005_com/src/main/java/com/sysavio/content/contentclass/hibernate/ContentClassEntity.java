package com.sysavio.content.contentclass.hibernate;

/**
 * Hibernate representation of ContentClass.
 */
public class ContentClassEntity {

    /**
     * Content Class ID.
     */
    public long id;

    /**
     * Unique friendly name for the Content Class.
     */
    public String name;

    /**
     * Description of what this Content Class is for.
     */
    public String description;


    /**
     * ContentClass special usage id.
     */
    public int specialUsageId;


    /**
     * True if this Content Class is the default Content Class.
     */
    public boolean isDefault;

    /**
     * Metadata description Xml to manage metadata we capture for assets. See ContentClassMetadata.java for more details.
     */
    public String metadataXml;

    /**
     * Content Class Type id (the ContentClass.Type ordinal) as the HQL projections read it; it is
     * written through contentClassType.
     */
    public int typeId;

    /**
     * Content Class Type.
     */
    private ContentClassTypeEntity contentClassType;

    /**
     * Null when no type is set. The factory then leaves the ContentClass type unset.
     */
    public ContentClassTypeEntity getContentClassType() {
        return contentClassType;
    }

    /**
     * The factory sets this only with a type found in the session, so an unmatched type ordinal
     * leaves it null.
     */
    public void setContentClassType(ContentClassTypeEntity contentClassType) {
        this.contentClassType = contentClassType;
    }

}
