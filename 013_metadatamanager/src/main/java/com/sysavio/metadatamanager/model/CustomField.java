package com.sysavio.metadatamanager.model;

/**
 * A custom field read from a metadata document while its name and value records are merged into
 * one field record; the xpath is the indexed path of its CustomField element, e.g.
 * /Fields{1}/CustomFields{1}/CustomField{3} (or with tns: steps in a TTV document).
 */
public class CustomField {

	private static final String CUSTOMFIELD_STEP = "CustomField{";

	/**
	 * The path up to, without, the CustomField step.
	 */
	private final String xPathPrefix;

	/**
	 * The CustomField step's name, with its namespace prefix if it has one.
	 */
	private final String stepName;

	private final int customFieldIndex;

	private int ttvXPathCustomFieldIndex;

	private String name;

	private String value;

	public CustomField(String xPathWithoutAttribute) {
		int indexStart = xPathWithoutAttribute.lastIndexOf(CUSTOMFIELD_STEP) + CUSTOMFIELD_STEP.length();
		int stepStart = xPathWithoutAttribute.lastIndexOf('/', indexStart);
		this.xPathPrefix = xPathWithoutAttribute.substring(0, stepStart);
		this.stepName = xPathWithoutAttribute.substring(stepStart + 1, indexStart - 1);
		this.customFieldIndex = Integer.parseInt(xPathWithoutAttribute.substring(indexStart,
				xPathWithoutAttribute.indexOf('}', indexStart)));
		this.ttvXPathCustomFieldIndex = customFieldIndex;
	}

	/**
	 * Position of the CustomField element among all custom fields of the document.
	 */
	public Integer getCustomFieldIndex() {
		return customFieldIndex;
	}

	/**
	 * Position among the custom fields of the same name, written into the field record.
	 */
	public void setTtvXPathCustomFieldIndex(int ttvXPathCustomFieldIndex) {
		this.ttvXPathCustomFieldIndex = ttvXPathCustomFieldIndex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The field record, e.g. /Fields{1}/CustomFields{1}/CustomField[@name=a]{1}/@value==v.
	 */
	public String constructTTVString() {
		return xPathPrefix + "/" + stepName + "[@name=" + name + "]{" + ttvXPathCustomFieldIndex + "}/@value=="
				+ (value != null ? value : "");
	}
}
