/*
 * Plain bean for a resource group read from a plug-in extension: its identity, owning plug-in and
 * extension, allocation settings, display data, version and creation date.
 * ResourceGroupPluginValidator.validateDescriptor checks that its name and system id are not
 * blank.
 */
package com.sysavio.watchpoint.studio.external.jpf.model;

import java.util.Date;

public class ResourceGroupDescriptor implements WatchPointDescriptor {

	/**
	 * validateDescriptor rejects a null or blank name, and also a non-blank one that the caller
	 * reports as already loaded.
	 */
	private String name;

	private String description;

	/**
	 * Copied into the FailureDescriptor's id when validation fails.
	 */
	private String systemId;

	/**
	 * Reported as the failure's plug-in id by validateDescriptor.
	 */
	private String pluginId;

	private String extensionId;

	private String path;

	/**
	 * Boxed, so null, meaning unset, is distinct from false.
	 */
	private Boolean isInternallyAcquired;

	private String allocationStrategyClass;

	private String accessLevel;

	private String functionalType;

	private String imagePath;

	/**
	 * Defaults to 0 when never set.
	 */
	private int version;

	private ClassLoader classLoader;

	private Date createDate;

	private static final long serialVersionUID = 1L;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getPluginId() {
		return pluginId;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public String getExtensionId() {
		return extensionId;
	}

	public void setExtensionId(String extensionId) {
		this.extensionId = extensionId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Boolean getIsInternallyAcquired() {
		return isInternallyAcquired;
	}

	public void setIsInternallyAcquired(Boolean isInternallyAcquired) {
		this.isInternallyAcquired = isInternallyAcquired;
	}

	public String getAllocationStrategyClass() {
		return allocationStrategyClass;
	}

	public void setAllocationStrategyClass(String allocationStrategyClass) {
		this.allocationStrategyClass = allocationStrategyClass;
	}

	public String getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(String accessLevel) {
		this.accessLevel = accessLevel;
	}

	public String getFunctionalType() {
		return functionalType;
	}

	public void setFunctionalType(String functionalType) {
		this.functionalType = functionalType;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * Shallow copy: the Date and the class loader are shared with the original, while the other
	 * fields are immutable or primitive.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

