/*
 * Plain bean for one failure met while loading a plug-in extension: the plug-in and extension ids,
 * the element's id and name when known, a summary and the detailed messages.
 */
package com.sysavio.watchpoint.studio.external.jpf.model;

import java.util.Date;
import java.util.List;

public class FailureDescriptor implements WatchPointDescriptor {

	/**
	 * ResourceGroupPluginValidator.validateDescriptor fills this with the group's system id;
	 * validateExtension leaves it null.
	 */
	private String id;

	private String name;

	private String pluginId;

	private String extensionId;

	private String summaryMessage;

	private List<String> errorMessages;

	private Date createDate;

	private static final long serialVersionUID = 1L;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getSummaryMessage() {
		return summaryMessage;
	}

	public void setSummaryMessage(String summaryMessage) {
		this.summaryMessage = summaryMessage;
	}

	public List<String> getErrorMessages() {
		return errorMessages;
	}

	public void setErrorMessages(List<String> errorMessages) {
		this.errorMessages = errorMessages;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * Object.clone copies fields shallowly, so a clone shares the error message list and the Date
	 * with the original.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

