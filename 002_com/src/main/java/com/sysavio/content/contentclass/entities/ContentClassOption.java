/*
 * A value and display-name pair with equality over both fields, so options can be compared and
 * kept in hash-based collections.
 */
package com.sysavio.content.contentclass.entities;

import java.io.Serializable;

/**
 * An option of a content-class field: the stored value and the name shown for it.
 */
public class ContentClassOption implements Serializable {

    private static final long serialVersionUID = 906911934061819059L;

    private String value;
    private String displayName;

    public ContentClassOption() {
    }

    public ContentClassOption(String value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(obj instanceof ContentClassOption)) {
            return false;
        }
        ContentClassOption other = (ContentClassOption) obj;
        return java.util.Objects.equals(value, other.value) && java.util.Objects.equals(displayName, other.displayName);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal options get equal hashes;
        // either field may be null.
        return java.util.Objects.hash(value, displayName);
    }

}
