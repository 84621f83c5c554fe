package com.sysavio.watchpoint.pmm.entities.titlefilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The predicate for right value.
 * 
 */
public class TrePredicateRightValue extends TrePredicate implements
		Serializable {

	/**
	 * The generated serial version uid.
	 */
	private static final long serialVersionUID = 8727754133386581018L;

	/** The value. */
	private List<String> value;

	/**
	 * Creates a new instance of TrePredicateRightValue class.
	 */
	public TrePredicateRightValue() {
		// Blank constructor is needed
	}

	/**
	 * Creates a new instance of TrePredicateRightValue class.
	 * 
	 * @param fieldLeft
	 *            The field left.
	 * @param operator
	 *            The operator type.
	 */
	public TrePredicateRightValue(String fieldLeft,
			String fieldLeftSectionType, List<String> value,
			TreLogicalOperator operator) {
		super(fieldLeft, fieldLeftSectionType, operator);
		// The caller's list is stored, not copied, and may be null.
		setValue(value);
	}
	
	/**
	 * Creates a new instance of TrePredicateRightValue class.
	 * 
	 * @param fieldLeft
	 *            The field left.
	 * @param operator
	 *            The operator type.
	 * @param dataType
	 * 			  The field left datatype.
	 */
	public TrePredicateRightValue(String fieldLeft,
			String fieldLeftSectionType, List<String> value,
			TreLogicalOperator operator, String dataType) {
		super(fieldLeft, fieldLeftSectionType, operator);
		setValue(value);
		// Assigned directly after the three-argument super call. The result matches the superclass
		// constructor that takes dataType.
		this.dataType=dataType;
	}

	/**
	 * Creates a new instance of TrePredicateRightValue class.
	 * 
	 * @param predicateId
	 *            The predicate id.
	 * @param version
	 *            The version.
	 * @param fieldLeft
	 *            The field left.
	 * @param operator
	 *            The operator type.
	 */
	public TrePredicateRightValue(int predicateId, int version,
			String fieldLeft, String fieldLeftSectionType, List<String> value,
			TreLogicalOperator operator) {
		super(predicateId, version, fieldLeft, fieldLeftSectionType, operator);
		setValue(value);
	}

	/**
	 * Sets The right value.
	 * 
	 * @param value
	 *            The value.
	 */
	public void setValue(List<String> value) {
		this.value = value;
	}

	/**
	 * Gets the value.
	 * 
	 * @return The value.
	 */
	public List<String> getValue() {
		return value;
	}

	public void addValue(String val) {
		// The list is created on first add, so getValue returns null until a value is added or
		// set. Insertion order is kept and duplicates are not removed.
		if (value == null) {
			value = new ArrayList<String>();
		}
		value.add(val);
	}
}
