package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ResourceBundle;

/**
 * Base for metadata variables. A variable always belongs to the TitleConf passed in, and that
 * title supplies the bundle used for localization.
 */
public abstract class Variable {

	private TitleConf title;
	private String name;
	private String displayName;
	private String xpath;
	private boolean multiValue;
	
	public Variable(TitleConf title) {
		this.title = title;
	}
	
	public TitleConf getTitleConf() {
		return title;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * The title and its specification must be non-null. If displayName is null, containsKey throws
	 * when a bundle is present.
	 */
	public String getDisplayName() {
		ResourceBundle bundle = title.getSpecification().getBundle();
		if(bundle != null && bundle.containsKey(displayName)) {
			return bundle.getString(displayName);
		} else {
			return displayName;
		}
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getXPath() {
		return xpath;
	}
	
	public void setXPath(String xpath) {
		this.xpath = xpath;
	}

	public boolean isMultiValue() {
		return multiValue;
	}

	public void setMultiValue(boolean multiValue) {
		this.multiValue = multiValue;
	}

	@Override
	public String toString() {
		// getDisplayName is localized, so the output depends on the bundle in use.
		String separator = " | ";
		StringBuilder result = new StringBuilder();
		
		result.append("Variable: ");
		result.append(separator).append("Asset Type: ").append(title.getName());
		result.append(separator).append("Name: ").append(name);
		result.append(separator).append("Display Name: ").append(getDisplayName());
		result.append(separator).append("XPath: ").append(getXPath());
		
		return result.toString();
	}



}
