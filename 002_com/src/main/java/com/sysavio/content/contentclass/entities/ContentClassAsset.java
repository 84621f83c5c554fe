/*
 * Holds one asset of a content class: its path, disabled flag, count limits, file-view flags, and
 * a map of field definitions keyed by each field's path. Fields are added either directly or
 * through addFieldAndParents, which also creates placeholder entries for intermediate parent
 * paths. Copies can be made with or without fields. createCopy duplicates each field through
 * ContentClassField's copy constructor, so the copy's fields are separate objects.
 */
package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ContentClassAsset implements Serializable {
	private static final long serialVersionUID = -2735527115040393561L;

	private String path;
	private boolean disabled;
	/**
	 * The count limits start at 1, and their Integer setters reset them to 1 when given null.
	 */
	private int min = 1;
	private int max = 1;
	private int batchMin = 1;
	private int batchMax = 1;

	private boolean hideFileView;
	private boolean requiresFile;

	/**
	 * A field added with a path that is already present replaces the earlier entry.
	 */
	private Map<String, ContentClassField> fields = new HashMap<String, ContentClassField>();

	public ContentClassAsset(String path) {
		this.path = path;
	}

	public ContentClassAsset createCopyWithoutFields() {
		ContentClassAsset asset = new ContentClassAsset(this.path);
		asset.disabled = this.disabled;
		asset.min = this.min;
		asset.max = this.max;
		asset.batchMin = this.batchMin;
		asset.batchMax = this.batchMax;
		asset.hideFileView = this.hideFileView;
		asset.requiresFile = this.requiresFile;
		return asset;
	}

	public ContentClassAsset createCopy() {
		ContentClassAsset assetCopy = createCopyWithoutFields();
		Collection<ContentClassField> pFields = getFieldList();

		if (pFields != null) {
			for (ContentClassField pField : pFields) {
				ContentClassField fieldCopy = new ContentClassField(pField);
				assetCopy.addField(fieldCopy);
			}
		}

		return assetCopy;
	}

	public String getPath() {
		return path;
	}

	public ContentClassField getField(String path) {
		if (fields == null) {
			return null;
		}

		return fields.get(path);
	}

	/**
	 * Returns null rather than an empty collection when no fields are stored. Otherwise it returns
	 * a live view of the map's values.
	 */
	public Collection<ContentClassField> getFieldList() {
		if (fields == null || fields.isEmpty()) {
			return null;
		}

		return fields.values();
	}

	public void addFieldAndParents(ContentClassField field) {
		if (field == null) {
			return;
		}
		// Parent creation is skipped for disabled fields and for null paths, but the field itself
		// is still stored below.
		if (field.isEnabled() && field.getPath() != null) {
			String[] elements = field.getPath().split("/");
			
			// For "/Fields/a/b/c", split gives ["", "Fields", "a", "b", "c"]. Starting at index 2
			// and stopping before the last element builds "/Fields/a" and then "/Fields/a/b". The
			// prefix is always "/Fields", whatever the second element is.
			if (elements != null && elements.length > 2) {
				// create any missing intermediate parent fields under /Fields
				StringBuilder bld = new StringBuilder("/Fields");
				int i = 2;
				for (; i < elements.length - 1; i++) {
					bld.append("/" + elements[i]);
					String tmpPath = bld.toString();
					
					// Existing entries are kept, so a field added earlier at a parent path is not
					// overwritten by an empty placeholder.
					if (!fields.containsKey(tmpPath)) {
						fields.put(tmpPath, new ContentClassField(tmpPath));
					}
				}
			}			
		}
		fields.put(field.getPath(), field);
	}

	public void addField(ContentClassField field) {
		if (field == null) {
			return;
		}

		fields.put(field.getPath(), field);
	}
	
	public void removeField(String xpath ) {			
		fields.remove(xpath);	     
	}

	public boolean isEmpty() {
		return fields == null || fields.isEmpty();
	}

	public int getMin() {
		return min;
	}

	public void setMin(Integer min) {
		if (min == null) {
			this.min = 1;
		} else {
			this.min = min;
		}
	}

	public int getMax() {
		return max;
	}

	public void setMax(Integer max) {
		if (max == null) {
			this.max = 1;
		} else {
			this.max = max;
		}
	}

	public int getBatchMin() {
		return batchMin;
	}

	public void setBatchMin(Integer batchMin) {
		if (batchMin == null) {
			this.batchMin = 1;
		} else {
			this.batchMin = batchMin;
		}
	}

	public int getBatchMax() {
		return batchMax;
	}

	public void setBatchMax(Integer batchMax) {
		if (batchMax == null) {
			this.batchMax = 1;
		} else {
			this.batchMax = batchMax;
		}
	}

	public boolean isHideFileView() {
		return hideFileView;
	}

	/**
	 * Null leaves the current value unchanged, unlike the count setters, which reset to 1.
	 */
	public void setHideFileView(Boolean hideFileView) {
		if (hideFileView == null) {
			return;
		}
		this.hideFileView = hideFileView;
	}

	public boolean isRequiresFile() {
		return requiresFile;
	}

	public void setRequiresFile(Boolean requiresFile) {
		if (requiresFile == null) {
			return;
		}
		this.requiresFile = requiresFile;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		if (disabled == null) {
			return;
		}
		this.disabled = disabled;
	}
}
