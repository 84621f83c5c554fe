package com.ericsson.cms.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Json serializable field constructed from an object or a list of objects
 * Null values are ignored.
 *
 */
public class ESField {
	
	/**
	 * At most one of singleValue and multiValue is set, and both are null until the first non-null
	 * value is added.
	 */
	private Object singleValue;
	private List<Object> multiValue;

	public boolean isMultiValue() {
		return multiValue != null;
	}

	public Object getSingleValue() {
		return singleValue;
	}


	public List<Object> getMultiValue() {
		return multiValue;
	}

	/**
	 * Adds a value to the field's current set of values as follows:
	 * <ul>
	 * <li>If the provided value is null this method does nothing</li>
	 * <li>If there are no values yet the provided value is assigned to the singleValue variable</li>
	 * <li>If there is a single value and it is not null it is ADDED to the multiValue list</li>
	 * <li>If there are already multiple values the provided value is added to the list</li>
	 * </ul>
	 * 
	 * @param val value to be added
	 */
	public void addValue(Object val) {
		if (val == null) {
			return;
		}
		
		// Once the field has become a list it stays a list, so every later value goes there.
		if (multiValue != null) {
			multiValue.add(val);
			return;
		}
		
		if (singleValue == null) {
			singleValue = val;
		} else {
			// A second value moves the first into a new list and clears singleValue, so the order
			// of values is kept and isMultiValue becomes true.
			multiValue = new ArrayList<Object>();
			multiValue.add(singleValue);
			singleValue = null;
			multiValue.add(val);
		}
	}
	
}
