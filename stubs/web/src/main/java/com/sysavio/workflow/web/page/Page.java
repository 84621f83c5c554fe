/* Stand-in for the workflow engine's web framework (outside product, not served): called members only. */
package com.sysavio.workflow.web.page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A search page: its name and its fields in order. */
public class Page implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final List<Field> fields = new ArrayList<Field>();

	public Page(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Field> getFields() {
		return fields;
	}

	/** @return the fields by name */
	public Map<String, Field> getFieldsMap() {
		Map<String, Field> map = new LinkedHashMap<String, Field>();
		for (Field field : fields) {
			map.put(field.getName(), field);
		}
		return map;
	}
}
