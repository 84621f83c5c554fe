package com.sysavio.watchpoint.pmm.title.conf;

/**
 * Base for metadata variables. A variable made for a TitleConf gets its display name localized
 * through that title's specification; one made without a title shows its display name as set.
 */
public abstract class Variable {

	private TitleConf title;
	private UISpecification spec;
	private String name;
	private String displayName;
	private String xpath;
	private boolean multiValue;
	
	public Variable() {
	}

	public Variable(TitleConf title) {
		this.title = title;
	}

	/**
	 * Copies every setting of the given variable; null gives an empty variable.
	 */
	public Variable(Variable var) {
		if (var == null) {
			return;
		}
		this.title = var.title;
		this.spec = var.spec;
		this.name = var.name;
		this.displayName = var.displayName;
		this.xpath = var.xpath;
		this.multiValue = var.multiValue;
	}
	
	public TitleConf getTitleConf() {
		return title;
	}

	public UISpecification getSpec() {
		return spec;
	}

	/**
	 * The specification whose bundle localizes the display name.
	 */
	public void setSpec(UISpecification spec) {
		this.spec = spec;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * The display name is a bundle key of the variable's specification (or its title's); without
	 * either, or without a name, it is returned as set.
	 */
	public String getDisplayName() {
		UISpecification specification = spec != null ? spec : (title != null ? title.getSpecification() : null);
		if (specification == null || displayName == null) {
			return displayName;
		}
		return specification.getBundleString(displayName);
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
		result.append(separator).append("Asset Type: ").append(title != null ? title.getName() : null);
		result.append(separator).append("Name: ").append(name);
		result.append(separator).append("Display Name: ").append(getDisplayName());
		result.append(separator).append("XPath: ").append(getXPath());
		
		return result.toString();
	}



}
