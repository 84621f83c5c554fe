package com.sysavio.watchpoint.pmm.entities.titlefilter;

import java.io.Serializable;
import java.util.Date;

/**
 * The TrePredicate.
 * 
 */
public class TrePredicate implements Serializable {

	/**
	 * The generated serial version uid.
	 */
	private static final long serialVersionUID = 560513553850166233L;

	/** The predicate id. */
	protected Integer predicateId;

	/** The field left. */
	protected String fieldLeft;

	/** The field left section type. */
	protected String fieldLeftSectionType;

	/** The version. */
	protected Integer version;

	/** The operator. */
	protected TreLogicalOperator operator;

	/** The create date. */
	protected Date createDate;

	/** The update date. */
	protected Date updateDate;

	/**
	 * Null unless the four-argument constructor or setDataType supplies it.
	 */
	protected String dataType;
	
	/**
	 * Defaults to false, and no constructor sets it.
	 */
	protected boolean ignoreCase;
	
	/**
	 * Creates a new instance of TrePredicate.
	 */
	public TrePredicate() {
		// Blank constructor is needed
	}

	/**
	 * Creates a new instance of TrePredicate with blank parameters except the
	 * fieldLeft, operator.
	 * 
	 * @param fieldLeft
	 *            The fieldLeft field.
	 * @param operator
	 *            The operator.
	 */
	public TrePredicate(String fieldLeft, String fieldLeftSectionType,
			TreLogicalOperator operator) {
		// Id, version, dataType and both dates stay null with this constructor.
		this.fieldLeft = fieldLeft;
		this.operator = operator;
		this.fieldLeftSectionType = fieldLeftSectionType;
	}
	
	/**
	 * Creates a new instance of TrePredicate with blank parameters except the
	 * fieldLeft, operator.
	 * 
	 * @param fieldLeft
	 *            The fieldLeft field.
	 * @param operator
	 *            The operator.
	 */
	public TrePredicate(String fieldLeft, String fieldLeftSectionType,
			TreLogicalOperator operator, String dataType) {
		this.fieldLeft = fieldLeft;
		this.operator = operator;
		this.fieldLeftSectionType = fieldLeftSectionType;
		this.dataType = dataType;
	}

	/**
	 * Creates a new instance of TrePredicate.
	 * 
	 * @param predicateId
	 *            The predicate id.
	 * @param version
	 *            The version.
	 * @param fieldLeft
	 *            The fieldLeft field.
	 * @param operator
	 *            The operator.
	 */
	public TrePredicate(int predicateId, int version, String fieldLeft,
			String fieldLeftSectionType, TreLogicalOperator operator) {
		// The int arguments are boxed, so id and version are never null after this constructor.
		// dataType and the dates stay null.
		this.predicateId = predicateId;
		this.version = version;
		this.fieldLeft = fieldLeft;
		this.operator = operator;
		this.fieldLeftSectionType = fieldLeftSectionType;
	}

	/**
	 * Set primary key.
	 * 
	 * @param predicateId
	 *            The predicate id.
	 */
	public void setPredicateId(Integer predicateId) {
		this.predicateId = predicateId;
	}

	/**
	 * Returns primary key.
	 * 
	 * @return The predicate id.
	 */
	public Integer getPredicateId() {
		return predicateId;
	}

	/**
	 * Sets predicate field.
	 * 
	 * @param fieldLeft
	 *            The field left.
	 */
	public void setFieldLeft(String fieldLeft) {
		this.fieldLeft = fieldLeft;
	}

	/**
	 * Gets fieldLeft field.
	 * 
	 * @return The field left.
	 */
	public String getFieldLeft() {
		return fieldLeft;
	}

	/**
	 * Sets version.
	 * 
	 * @param version
	 *            The version.
	 */
	public void setVersion(Integer version) {
		this.version = version;
	}

	/**
	 * Gets version.
	 * 
	 * @return The version.
	 */
	public Integer getVersion() {
		return version;
	}

	/**
	 * Sets the create date for the predicate.
	 * 
	 * @param createDate
	 *            The create date.
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * Gets the create date for the predicate.
	 * 
	 * @return The create date.
	 */
	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * Sets the update date for the predicate.
	 * 
	 * @param updateDate
	 *            The update date.
	 */
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * Gets the update date for the predicate.
	 * 
	 * @return The update date.
	 */
	public Date getUpdateDate() {
		return updateDate;
	}

	/**
	 * Sets the operator.
	 * 
	 * @param operator
	 *            The operator.
	 */
	public void setOperator(TreLogicalOperator operator) {
		this.operator = operator;
	}

	/**
	 * Gets the operator.
	 * 
	 * @return The operator.
	 */
	public TreLogicalOperator getOperator() {
		return operator;
	}

	/**
	 * For hibernate only
	 * 
	 * @param operator
	 */
	public void setHibernateOperator(String operator) {
		// Parses through lookUp, which is case-insensitive. An unknown or null name throws
		// IllegalArgumentException, so a bad stored value fails as it is loaded.
		this.operator = TreLogicalOperator.lookUp(operator);
	}

	public String getHibernateOperator() {
		// Writes the key form that lookUp reads back, including "evalChildFields". With no
		// operator set this throws NullPointerException.
		return operator.toString();
	}

	/**
	 * Sets the left field section type.
	 * 
	 * @param fieldLeftSectionType
	 *            The field section type.
	 */
	public void setFieldLeftSectionType(String fieldLeftSectionType) {
		this.fieldLeftSectionType = fieldLeftSectionType;
	}

	/**
	 * Gets the left field section type.
	 * 
	 * @return The field section type.
	 */
	public String getFieldLeftSectionType() {
		return fieldLeftSectionType;
	}

	/**
	 * Gets the data type of the field.
	 * 
	 * @return The data type.
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * Sets the data type.
	 * 
	 * @param dataType
	 *            The data type.
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}
	
	/**
	 * This flag is kept per predicate and is separate from the ignoreCase held by TreTitleFilter.
	 */
	public boolean getIgnoreCase() {
		return this.ignoreCase;
	}

}
