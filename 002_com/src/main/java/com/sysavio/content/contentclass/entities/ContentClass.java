package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Class used to represent a Content Class.
 */
public class ContentClass implements Serializable {

    /** generated serial version id */
    private static final long serialVersionUID = 5120808560122132399L;

    /** the database id of the content class entity */
    private long id;

    /** name of the content class entity */
    private String name;

    /** description of the content class entity */
    private String description;

    /** the type of the content class */
    private Type type;

    /** the special usage of the content class */
    private SpecialUsage specialUsage;

    /** the default content class */
    private boolean isDefault;

    /** the metadata of the content class */
    private ContentClassMetadata metadata;

    /** the content class type */
    private ContentClassType contentClassType;

    /** The format version of the content class document it was read from. */
    private String version;

    /**
     * type of content class entity
     * do not change order
     * 0 - Content
     * 1 - Series (series)
     * 2 - Category (category)
     * 3 - Offer (offer)
     * 4 - Package (child title)
     * 5 - Subscription
     */
    public enum Type {
        /**
         * Each constant's position is the type id that getTypeById reads, so id 3 yields Offer and
         * id 5 yields Subscription. Inserting or reordering constants would change the meaning of
         * every stored id.
         */
        Content,
        Series, // only one can exist series
        Category, // only one can exist category
        Offer, // only one can exist offer
        Package, // Package (child title)
        Subscription
    }

    /**
     * type of special usage
     * 0 - None
     * 1 - PreRoll
     * 2 - PostRoll
     */
    public enum SpecialUsage {
        /**
         * Position matches the numbering above (PreRoll is 1). Add new values at the end so
         * existing numbers keep their meaning.
         */
        None,
        PreRoll,
        PostRoll
    }

    /** Default constructor */
    public ContentClass() {
        this.specialUsage = SpecialUsage.None;
        this.type = Type.Content;
    }

    /**
     * Create a ContentClass object for content class engine
     *
     * @param id the database id for the ContentClass object
     * @param name the name of the ContentClass object
     */
    public ContentClass(Long id, String name) {
        // A null id becomes 0 because the field is a primitive long and unboxing null would throw
        // a NullPointerException.
        if (id == null) {
            this.id = 0;
        } else {
            this.id = id;
        }
        // Unlike the default constructor, this one leaves type and specialUsage null.
        this.name = name;
    }

    /**
     * Return the id of the ContentClass object
     *
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * Set the id of the ContentClass object
     *
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Return the name of the ContentClass object
     *
     * @return the name of the object
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name of the ContentClass object
     *
     * @param name the name of the object
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Return the description of the ContentClass object
     *
     * @return the description of the object
     */
    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Set the description of the ContentClass object
     *
     * @param description the description of the object
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Return the Content Class type
     *
     * @return the type
     */
    public Type getType() {
        return type;
    }

    /**
     * Set the Content Class Type
     *
     * @param type the type to set
     */
    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Return the special usage of the ContentClass object
     *
     * @return the special usage
     */
    public SpecialUsage getSpecialUsage() {
        return specialUsage;
    }

    /**
     * Set the special usage of the ContentClass object
     *
     * @param specialUsage the special Usage of the object
     */
    public void setSpecialUsage(SpecialUsage specialUsage) {
        this.specialUsage = specialUsage;
    }

    /**
     * Return status of default content class
     *
     * @return the default content class
     */
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Set isDefault for ContentClass object
     *
     * @param isDefault default content class
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Return the basic metadata for the content class entity
     *
     * @return the metadata
     */
    public ContentClassMetadata getMetadata() {
        return metadata;
    }

    /**
     * Set the metadata for the content class entity
     *
     * @param metadata the metadata to set
     */
    public void setMetadata(ContentClassMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Return the Content Class type
     *
     * @return the Content Class type
     */
    public ContentClassType getContentClassType() {
        return contentClassType;
    }

    /**
     * Set the Content Class Type
     *
     * @param contentClassType the Content Class type to set
     */
    public void setContentClassType(ContentClassType contentClassType) {
        this.contentClassType = contentClassType;
    }

    /**
     * Return whether the Content Class type is a title group; false if no type is set
     *
     * @return true if the Content Class type is a title group
     */
    public boolean isTitleGroup() {
        if (contentClassType == null) {
            return false;
        }

        return contentClassType.isTitleGroup();
    }

    /**
     * Generate and return a String representation of the ContentClass
     */
    @Override
    public String toString() {

        return "[id=" + id + ", type = " + type + ", name=" + name + ", description=" + description + ", isDefault="
                + isDefault + ", specialUsage=" + specialUsage + ", metadata=" + metadata + "]";
    }

    /**
     * Create and return a copy of the ContentClass object
     *
     * @return the copy of the ContentClass object
     */
    public ContentClass createCopy() {
        // This is a deep copy made by serializing the whole object graph, so the metadata,
        // reference titles and contentClassType are all new instances. Every object reachable from
        // here must be Serializable, or the clone fails with a SerializationException.
        return SerializationUtils.clone(this);
    }

    /**
     * Create and return a copy of the ContentClass object without metadata
     *
     * @return the copy of the ContentClass object
     */
    public ContentClass createCopyWithoutMetadata() {

        // The default constructor sets None and Content, but both are overwritten below.
        // contentClassType is shared by reference and metadata stays null.
        ContentClass cc = new ContentClass();

        cc.setId(this.id);
        cc.setName(this.name);
        cc.setDescription(this.description);
        cc.setType(this.type);
        cc.setSpecialUsage(this.specialUsage);
        cc.setDefault(this.isDefault);
        cc.setContentClassType(this.contentClassType);

        return cc;
    }

    /**
     * get Content Class type by id
     * 0 - Content
     * 1 - Series (series)
     * 2 - Category (category)
     * 3 - Offer (offer)
     * 4 - Package (child title)
     * 5 - Subscription
     *
     * @param typeId the id of the content class type
     * @return the content class type, or Content if the id is out of range
     */
    public static Type getTypeById(Integer typeId) {
        Type[] types = Type.values();
        // A null typeId throws a NullPointerException when it is unboxed. Ids outside the range
        // fall back to Content, so both -1 and 6 return Content.
        if (typeId < types.length && typeId >= 0) {
            return types[typeId];
        }

        return Type.Content;
    }

    /**
     * Only id and name take part in equality. Two unsaved classes (id 0) with the same name are
     * equal even if their type or metadata differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ContentClass that = (ContentClass) o;
        return id == that.id && Objects.equals(name, that.name);
    }

    /**
     * Uses the same two fields as equals, so equal objects give equal hashes in sets and maps.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }
}
