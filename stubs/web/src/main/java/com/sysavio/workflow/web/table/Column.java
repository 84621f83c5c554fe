/* Stand-in for the workflow engine's web framework (outside product, not served): called members only. */
package com.sysavio.workflow.web.table;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** A column of a table: its attributes as the table configuration names them (ColumnName, ParmValue, Url, ...). */
public class Column implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public void setColumnAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getColumnAttribute(String name) {
		return attributes.get(name);
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	/** @return the message key of the column heading */
	public String getColumnName() {
		return attributes.get("ColumnName");
	}

	/** @return the property of a row bean that the column shows */
	public String getParmValue() {
		return attributes.get("ParmValue");
	}
}
