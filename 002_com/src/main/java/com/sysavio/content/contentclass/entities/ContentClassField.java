/*
 * Describes one field of a content-class asset, addressed by a path. It holds the kind of input,
 * flags such as disabled, locked, required and batch inclusion, an optional min and max, autofill
 * settings, a default value, a list of options and a sorted set of disabled option keys. The copy
 * constructor builds a field from another and creates its own option list and key set instead of
 * sharing the source's. Boolean setters take wrapper types and ignore null, so a partial set of
 * settings can be applied without clearing values already set.
 */
package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ContentClassField implements Serializable {
	private static final long serialVersionUID = 1946025321716873919L;
	
    public static enum FieldType {
        TEXT_BOX,
        TEXT_AREA,
        DROP_DOWN,
        COMBO_BOX
    };

	private String path;
	private boolean disabled;
	private boolean hideInUIOnly;
	private boolean isLocked;
	private boolean isAttribute;
	private boolean isRequired;
	private FieldType fieldType;
	
    /**
     * Unlike the asset's limits, these are nullable with no default, and their setters store null
     * as given.
     */
    private Integer min;
    private Integer max;
  
    private boolean includeInBatch;
    private boolean isAutofillable;
   
    private String autofillProvider;
    private String displayPattern;

	private String defaultValue;
	/**
	 * Both collections stay null until the first item is added, and their getters return null in
	 * that state, not an empty collection.
	 */
	private List<ContentClassOption> options;
	private Set<String> disabledOptionKeys;

	public ContentClassField(String path) {
		this.path = path;
	}

	/**
	 * Copies all sixteen instance fields, including path, and copy must not be null. The option
	 * list and key set are new collections, but the option objects inside them are the same
	 * instances as in the source.
	 */
	public ContentClassField(ContentClassField copy) {
		this.fieldType = copy.fieldType;
		this.autofillProvider = copy.autofillProvider;
		this.defaultValue = copy.defaultValue;
		this.addDisabledOptionKeys(copy.getDisabledOptionKeys());
		this.displayPattern = copy.displayPattern;
		this.includeInBatch = copy.includeInBatch;
		this.isAttribute = copy.isAttribute;
		this.isAutofillable = copy.isAutofillable;
		this.isLocked = copy.isLocked;
		this.disabled = copy.disabled;
		this.isRequired = copy.isRequired;
		this.max = copy.max;
		this.min = copy.min;
		this.addOptions(copy.getOptions());
		this.path = copy.path;
		this.hideInUIOnly = copy.hideInUIOnly;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(Boolean locked) {
		if (locked == null) {
			return;
		}
		this.isLocked = locked;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public List<ContentClassOption> getOptions() {
		return options;
	}

	public void addOption(ContentClassOption option) {
		if (option == null) {
			return;
		}
		if (options == null) {
			// The list is created on the first add, and null options are dropped before it.
			options = new ArrayList<ContentClassOption>(1);
		}
		options.add(option);
	}

	public void addOptions(Collection<ContentClassOption> newOptions) {
		if (newOptions == null || newOptions.isEmpty()) {
			return;
		}

		if (options == null) {
			// Sized to the incoming collection on first use. Later calls append, so repeated
			// options are kept twice.
			options = new ArrayList<ContentClassOption>(newOptions.size());
		}
		options.addAll(newOptions);
	}

	public Set<String> getDisabledOptionKeys() {
		return disabledOptionKeys;
	}

	public void addDisabledOptionKey(String key) {
		if (key == null) {
			return;
		}
		if (disabledOptionKeys == null) {
			// The TreeSet keeps keys sorted and drops duplicates. A null key is skipped before
			// reaching it.
			disabledOptionKeys = new TreeSet<String>();
		}
		disabledOptionKeys.add(key);
	}

	public void addDisabledOptionKeys(Collection<String> keys) {
		if (keys == null || keys.isEmpty()) {
			return;
		}
		if (disabledOptionKeys == null) {
			disabledOptionKeys = new TreeSet<String>();
		}
		disabledOptionKeys.addAll(keys);
	}

	public boolean isAttribute() {
		return isAttribute;
	}

	public void setAttribute(Boolean isAttribute) {
		if (isAttribute == null) {
			return;
		}
		this.isAttribute = isAttribute;
	}

	public Integer getMin() {
		return min;
	}

	public void setMin(Integer min) {
		this.min = min;
	}

	public Integer getMax() {
		return max;
	}

	public void setMax(Integer max) {
		this.max = max;
	}

	public boolean getIncludeInBatch() {
		return includeInBatch;
	}

	public void setIncludeInBatch(Boolean includeInBatch) {
		if (includeInBatch == null) {
			return;
		}
		this.includeInBatch = includeInBatch;
	}

	public boolean isAutofillable() {
		return isAutofillable;
	}

	public void setAutofillable(Boolean isAutofillable) {
		if (isAutofillable == null) {
			return;
		}
		this.isAutofillable = isAutofillable;
	}

	public String getAutofillProvider() {
		return autofillProvider;
	}

	public void setAutofillProvider(String autofillProvider) {
		// The text "null" in any letter case is stored as a real null, so "NULL" becomes null
		// while "remote" is kept.
		this.autofillProvider = "null".equalsIgnoreCase(autofillProvider) ? null : autofillProvider;
	}

	public String getDisplayPattern() {
		return displayPattern;
	}

	public void setDisplayPattern(String displayPattern) {
		this.displayPattern = displayPattern;
	}

	public boolean isRequired() {
		return isRequired;
	}

	public void setRequired(Boolean required) {
		if (required == null) {
			return;
		}
		this.isRequired = required;
	}

	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * Derived from disabled, since there is no separate enabled flag.
	 * ContentClassAsset.addFieldAndParents checks this before creating parent entries.
	 */
	public boolean isEnabled() {
		return !isDisabled();
	}

	public void setDisabled(Boolean disabled) {
		if (disabled == null) {
			return;
		}
		this.disabled = disabled;
	}

	public boolean hideInUIOnly() {
		return hideInUIOnly;
	}

	public void setHideInUIOnly(Boolean hide) {
		if (hide == null) {
			return;
		}
		this.hideInUIOnly = hide;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}

}
