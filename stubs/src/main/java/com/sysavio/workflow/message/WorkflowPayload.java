/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The named values of a WPCL message body (its ParameterList), in the order they were put. */
public class WorkflowPayload implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public WorkflowPayload() {
	}

	/** Stores the value's text; null is kept as null. */
	public void putValue(String key, Object value) {
		values.put(key, value == null ? null : value.toString());
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public boolean containsKey(String key) {
		return values.containsKey(key);
	}

	public String remove(String key) {
		return values.remove(key);
	}

	/** @return a read-only view of all values */
	public Map<String, String> getValues() {
		return Collections.unmodifiableMap(values);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
