/*
 * Serializable name-value pair kept for a title. Values are set through one of two constructors or
 * through setters. The four-argument constructor also takes the value the caller expects to find,
 * and the three-argument one passes null for it. Context and asset list ids are never set by a
 * constructor and stay null until their setters are called.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * A named value stored with a title, optionally for one context or asset list; the expected value is used for compare-and-set updates.
 */
public class TitleProperty implements Serializable {

    private static final long serialVersionUID = 648519695461943509L;

    private Long id;
    private Long titleId;
    private String name;
    private String value;
    private String expectedValue;
    /**
     * Null when the property is not tied to a context; nothing here stops both this and
     * assetListId from being set.
     */
    private Long contextId;
    private Long assetListId;

    public TitleProperty() {
    }

    public TitleProperty(Long titleId, String name, String value) {
        // Delegates with a null expected value; in the four-argument form expectedValue comes
        // before value, so swapped arguments would store the wrong value without any error.
        this(titleId, name, null, value);
    }

    public TitleProperty(Long titleId, String name, String expectedValue, String value) {
        this.titleId = titleId;
        this.name = name;
        this.expectedValue = expectedValue;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTitleId() {
        return titleId;
    }

    public void setTitleId(Long titleId) {
        this.titleId = titleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getExpectedValue() {
        return expectedValue;
    }

    public void setExpectedValue(String expectedValue) {
        this.expectedValue = expectedValue;
    }

    public Long getContextId() {
        return contextId;
    }

    public void setContextId(Long contextId) {
        this.contextId = contextId;
    }

    public Long getAssetListId() {
        return assetListId;
    }

    public void setAssetListId(Long assetListId) {
        this.assetListId = assetListId;
    }

}
