/*
 * Plain holder with no logic: a manual-mapping flag plus mapped and duplicate asset lists, each
 * set and read through its own getter and setter.
 */
package com.sysavio.watchpoint.pmm.core;

import com.sysavio.metadatamanager.model.Asset;

import java.util.List;

/**
 * This class provides information about some important attributes for displaying mapped metadata 
 */
class MapFilesInfo {
	
	/**
	 * Starts false, so it reads false until the setter is called.
	 */
	boolean manualMappingRequired = false;
	/**
	 * Null until set; the setter and getter pass the same list reference, so callers share it.
	 */
	List<Asset> mappedAssets;
	List<Asset> duplicateAssets;

	public boolean isManualMappingRequired() {
		return manualMappingRequired;
	}
	
	public void setManualMappingRequired(boolean manualMappingRequired) {
		this.manualMappingRequired = manualMappingRequired;
	}
	
	public List<Asset> getMappedAssets() {
		return mappedAssets;
	}

	public void setMappedAssets(List<Asset> mappedAssets) {
		this.mappedAssets = mappedAssets;
	}

	public List<Asset> getDuplicateAssets() {
		return duplicateAssets;
	}

	public void setDuplicateAssets(List<Asset> duplicateAssets) {
		this.duplicateAssets = duplicateAssets;
	}
	
}
