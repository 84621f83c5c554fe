package com.sysavio.watchpoint.pmm.entities.titlefilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The TrePredicateComplex.
 *
 */
public class TrePredicateComplex extends TrePredicate {

	/**
	 * The generated serial version uid.
	 */
	private static final long serialVersionUID = -6280380400267340277L;

	/** The children field. */
	private List<TrePredicate> children;

	/**
	 * Creates a new instance of TrePredicateComplex.
	 */
	public TrePredicateComplex() {
		// Blank constructor is needed
	}

	/**
	 * Creates a new instance of TrePredicateComplex.
	 *
	 * @param fieldLeft            The field left.
	 * @param operator            The operator.
	 */
	public TrePredicateComplex(String fieldLeft, String fieldLeftSectionType,
			TreLogicalOperator operator) {
		// The children list stays null until addChild or setChildren is called.
		super(fieldLeft, fieldLeftSectionType, operator);
	}
	
	/**
	 * Creates a new instance of TrePredicateComplex.
	 *
	 * @param fieldLeft            The field left.
	 * @param operator            The operator.
	 * @param dataType			 The data type.
	 */
	public TrePredicateComplex(String fieldLeft, String fieldLeftSectionType,
			TreLogicalOperator operator, String dataType) {
		super(fieldLeft, fieldLeftSectionType, operator, dataType);
	}

	/**
	 * Creates a new instance of TrePredicateComplex.
	 *
	 * @param predicateId            The predicate id.
	 * @param version            The version.
	 * @param fieldLeft            The field left.
	 * @param operator            The operator.
	 * @param children            The nested predicates.
	 */
	public TrePredicateComplex(int predicateId, int version, String fieldLeft,
			String fieldLeftSectionType, TreLogicalOperator operator,
			List<TrePredicate> children) {
		super(predicateId, version, fieldLeft, fieldLeftSectionType, operator);
		// The caller's list is stored, not copied, and may be null.
		this.children = children;
	}

	/**
	 * Adds a nested predicate.
	 *
	 * @param pred                The predicate.
	 */
	public void addChild(TrePredicate pred) {
		// The list is created on first add, so instances made without children can still grow, and
		// getChildren returns null until then. Duplicates and nulls are appended as given.
		if (children == null) {
			children = new ArrayList<TrePredicate>();
		}
		children.add(pred);
	}

	/**
	 * Sets the nested predicates.
	 *
	 * @param children the nested predicates.
	 */
	public void setChildren(List<TrePredicate> children) {
		this.children = children;
	}

	/**
	 * Gets the nested predicates.
	 *
	 * @return the nested predicates.
	 */
	public List<TrePredicate> getChildren() {
		return children;
	}

}
