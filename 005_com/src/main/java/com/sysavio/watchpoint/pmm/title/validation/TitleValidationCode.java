package com.sysavio.watchpoint.pmm.title.validation;

/**
 * Validation messages defined in this enumeration.
 */
public enum TitleValidationCode {

	/*
	 * General - GENERAL error initiated by validation service. The details are specified
	 * in then cause of the ValidationMessage.
	 */
	GENERAL("VAL-TITLE-001"),
	
	/*
	 * Specification not specified on the Title.
	 */
	SPEC_UNDEFINED("VAL-TITLE-002"),
	
	/*
	 * Specification not exists.
	 */
	SPEC_NAME_INVALID("VAL-TITLE-003"),

	/*
	 * Root title section should have the same name as specification of the Title to be validated.
	 */
	TITLE_ROOT_SECTION_NAME_MISMATCH("VAL-TITLE-004"),
	
	/*
	 * Parent of the Title to be validated has an invalid specification.
	 */
	TITLE_PARENT_INVALID("VAL-TITLE-005"),
	
	/*
	 * Parent of the Title is missing.
	 */
	TITLE_PARENT_MISSING("VAL-TITLE-006"),
	
	/*
	 * Specification of parent Title mismatches with specification of the Title to be validated.
	 */
	TITLE_PARENT_MISMATCH("VAL-TITLE-007"),
	
	/*
	 * One of the required metadata keys could not be found on the Title.
	 */
	METADATA_REQUIRED_MISSING("VAL-TITLE-008"),
	
	/*
	 * Value of the specific metadata key on the title does not match with metadata value definition 
	 * of the specific metadata key.
	 */
	METADATA_VALUE_DATATYPE_MISMATCH("VAL-TITLE-009"),
	
	/*
	 * Value of the specific metadata key on the title does not match with metadata value definition 
	 * of the specific metadata key. The invalid value length is specified in the cause of validation 
	 * message, when value does not match to the value definition pattern.
	 */
	METADATA_VALUE_DATATYPE_MISMATCH_WITH_PATTERN("VAL-TITLE-010"),
	
	/*
	 * Metadata keys on the Title are duplicated, where multiplicity of duplicated key can have only 
	 * one instance.
	 */
	METADATA_KEYS_DUPLICATE("VAL-TITLE-011"),

	/*
	 * External title is missing.
	 */
	EXTERNAL_TITLE_MISSING("VAL-TITLE-012"),
	
	/*
	 * External title is duplicated.
	 */
	EXTERNAL_TITLE_DUPLICATE("VAL-TITLE-013");

	/**
	 * The external code string, with the same value from both getCode and toString.
	 */
	private String code;
	
	private TitleValidationCode(String code)
	{
		this.code = code;
	}
	
	public String getCode()
	{
		return code;
	}
	
	public String toString()
	{
		return code;
	}
}
