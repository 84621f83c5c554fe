package com.sysavio.watchpoint.pmm.entities.titlefilter;

import java.io.Serializable;

/**
 * The predicate for right field.
 *
 */
public class TrePredicateRightField extends TrePredicate implements Serializable {
	
	/**
	 * The generated serial version uid.
	 */
	private static final long serialVersionUID = 8727754133386581018L;
	
	/** The Field Right. */
	protected String fieldRight;
	
	/** The field right section type. */
	protected String fieldRightSectionType;
	
	

	/**
	 * Gets the field right section type.
	 * 
	 * @return the field right section type.
	 */
	public String getFieldRightSectionType() {
		return fieldRightSectionType;
	}

	/**
	 * Sets the field right section type.
	 *
	 * @param fieldRightSectionType The field right section type.
	 */
	public void setFieldRightSectionType(String fieldRightSectionType) {
		this.fieldRightSectionType = fieldRightSectionType;
	}

	/**
	 * Creates a new instance of TrePredicateRightField class.
	 */
	public TrePredicateRightField() {
		// Blank constructor is needed
	}

	/**
	 * Creates a new instance of TrePredicateRightField class.
	 *
	 * @param fieldLeft 			The field left.
	 * @param fieldLeftSectionType 	The field left section type.
	 * @param fieldRight 			The field right.
	 * @param fieldRightSectionType The field right section type.
	 * @param operator 				The operator type.
	 */
	public TrePredicateRightField(String fieldLeft, String fieldLeftSectionType, String fieldRight, String fieldRightSectionType, TreLogicalOperator operator) {
		// The right-hand side is a second field name and section type, stored like fieldLeft and
		// fieldLeftSectionType. Neither is checked.
		super(fieldLeft, fieldLeftSectionType, operator);
		// These go through the public setters, so a subclass overriding them sees the calls during
		// construction.
		setFieldRight(fieldRight);
		setFieldRightSectionType(fieldRightSectionType);
	}
	
	/**
	 * Creates a new instance of TrePredicateRightField class.
	 *
	 * @param predicateId 			The predicate id.
	 * @param version 				The version.
	 * @param fieldLeft 			The field left.
	 * @param fieldLeftSectionType 	The field left section type.
	 * @param fieldRight 			The field right.
	 * @param fieldRightSectionType The field right section type.
	 * @param operator 				The operator type.
	 */
	public TrePredicateRightField(int predicateId, int version, String fieldLeft, String fieldLeftSectionType, String fieldRight, String fieldRightSectionType, TreLogicalOperator operator) {
		// Id and version are boxed from int and are never null here. No constructor of this class
		// takes a dataType, so it stays null unless setDataType is called.
		super(predicateId, version, fieldLeft, fieldLeftSectionType, operator);
		setFieldRight(fieldRight);
		setFieldRightSectionType(fieldRightSectionType);
	}

	/**
	 * Sets the field right.
	 * 
	 * @param fieldRight The field right.
	 */
	public void setFieldRight(String fieldRight) {
		this.fieldRight = fieldRight;
	}

	/**
	 * Gets the field right.
	 * 
	 * @return The field right.
	 */
	public String getFieldRight() {
		return fieldRight;
	}	
}
