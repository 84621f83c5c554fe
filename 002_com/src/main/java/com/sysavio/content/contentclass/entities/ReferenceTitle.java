package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class used to represent the reference title data of a Content Class.
 *
 * <p>
 *     The reference title information describe the list of possible parents of a title of a specific ContentClass.
 * </p>
 */
public class ReferenceTitle implements Serializable {

    /** generated serial version id */
    private static final long serialVersionUID = 5123750560322132399L;

    /**
     * Relationship between a title and its possible parents.
     * <pre>
     *  contains   - can have only one parent
     *  oneToMany  - one parent:many children relationship
     *  manyToMany - filtered by or created under all parents
     * </pre>
     */
    public enum RelationShip {
        /**
         * The constants are written in lower case. A rename or reorder changes their name() and
         * ordinal() values wherever those are used.
         */
        contains,
        oneToMany,
        manyToMany
    }

    /** the display name to use for the reference title */
    private String displayName;

    /** the content classes allowed as reference titles for a specific ContentClass */
    private List<ContentClass> allowedContentClasses = new ArrayList<>();

    /** the relationship between the possible parent list and the title */
    private RelationShip relationShip;

    /**
     * Return the ReferenceTitle object's display name
     *
     * @return the display name value used for displaying the title
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Set the display name for the ReferenceTitle object
     *
     * @param displayName the display name value to use for the ReferenceTitle object
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Return the possible content classes for the reference title
     *
     * @return a List containing all possible content classes for the reference title
     */
    public List<ContentClass> getAllowedContentClasses() {
        // This returns the live list, so callers that add or remove entries change this reference
        // title directly.
        return allowedContentClasses;
    }

    /**
     * Set the possible content classes for the reference title
     *
     * @param allowedContentClasses the possible content classes for the reference title
     */
    public void setAllowedContentClasses(List<ContentClass> allowedContentClasses) {
        // The list is stored as given and is not copied. Passing null replaces the empty default
        // list, and the getter then returns null.
        this.allowedContentClasses = allowedContentClasses;
    }

    /**
     * Return the relationship between the possible parent list and the title
     *
     * @return relationShip the relationship between the possible parent list and the title
     */
    public RelationShip getRelationShip() {
        return relationShip;
    }

    /**
     * Set the relationship between the possible parent list and the title
     *
     * @param relationShip the relationship between the possible parent list and the title
     */
    public void setRelationShip(RelationShip relationShip) {
        // The field starts null, so the relationship is undefined until this is called.
        this.relationShip = relationShip;
    }
}
