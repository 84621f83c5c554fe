package com.sysavio.watchpoint.pmm.job.referenceEvaluator;

/**
 * Helper class for storing various data need to obtain a value of a parameter reference.
 * 
 *
 */
public class ParameterReferencePath {

	/**
	 * Name of the metadata element - used when isMetadata is set to true in
	 * order to obtain a value metadata element with name specified by this
	 * field.
	 */
	private String name;
	/**
	 * Property field name. Used when parsing parameter references
	 */
	private String propertyField;
	/**
	 * True, if the property this object defines, is a metadata element.
	 */
	private boolean isMetadata;

	/**
	 * The parameter reference
	 */
	private String parameterReference;

	/**
	 * @return the name
	 */
	public String getName() {
		// Used as the metadata element name only when getIsMetadata is true; schedule paths set it
		// to an empty string.
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the propertyField
	 */
	public String getPropertyField() {
		// Stays null when a Schedule or Planner group is matched with a property other than Date.
		return propertyField;
	}

	/**
	 * @param propertyField
	 *            the propertyField to set
	 */
	public void setPropertyField(String propertyField) {
		this.propertyField = propertyField;
	}

	/**
	 * @return true if the property this object represents is a metadata. False
	 *         otherwise.
	 */
	public boolean getIsMetadata() {
		// Schedule and Planner paths always set this to false.
		return isMetadata;
	}

	/**
	 * @param isMetadata
	 *            true if the property this object represents is a metadata.
	 */
	public void setMetadata(boolean isMetadata) {
		this.isMetadata = isMetadata;
	}

	/**
	 * @return the parameterReference
	 */
	public String getParameterReference() {
		// The full, unparsed reference string that produced this path.
		return parameterReference;
	}

	/**
	 * @param parameterReference
	 *            the parameterReference to set
	 */
	public void setParameterReference(String parameterReference) {
		this.parameterReference = parameterReference;
	}
}
