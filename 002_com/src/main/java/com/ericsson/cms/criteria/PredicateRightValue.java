/*
 * Adds a list of right-hand values to a Predicate, passed whole through the constructors or built
 * up with setValue or addValue; toString appends that list to the base text.
 */
package com.ericsson.cms.criteria;

import java.util.ArrayList;
import java.util.List;

/**
 * A predicate that compares its field with one or more values.
 */
public class PredicateRightValue extends Predicate {

    private static final long serialVersionUID = 4410987523374096412L;

    private List<String> value;

    public PredicateRightValue() {
    }

    public PredicateRightValue(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs,
            List<String> value, LogicalOperator operator, boolean ignoreCase) {
        super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, ignoreCase);
        this.value = value;
    }

    public PredicateRightValue(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs,
            List<String> value, LogicalOperator operator, String dataType, boolean ignoreCase) {
        super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, dataType, ignoreCase);
        this.value = value;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }

    /** A single value. */
    public void setValue(String value) {
        // Replaces any existing list with a new one holding only this value, so earlier values are
        // dropped; use addValue to keep them.
        this.value = new ArrayList<String>();
        this.value.add(value);
    }

    public void addValue(String val) {
        // Creates the list on first use so addValue works after the no-argument constructor;
        // calling it with "a" then "b" gives [a, b].
        if (value == null) {
            value = new ArrayList<String>();
        }
        value.add(val);
    }

    @Override
    public String toString() {
        // Appends the list's text, for example "[a, b]", or "null" when no value was set.
        return super.toString() + " " + value;
    }
}
