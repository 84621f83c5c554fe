/* Stand-in for the workflow engine's web framework (outside product, not served): called members only. */
package com.sysavio.workflow.web.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A table of a page as the table configuration describes it: its id, the action that fills it and its columns. */
public class Table implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String id;
	private final String actionPath;
	private final List<Column> columns = new ArrayList<Column>();

	public Table(String id, String actionPath) {
		this.id = id;
		this.actionPath = actionPath;
	}

	public String getId() {
		return id;
	}

	public String getActionPath() {
		return actionPath;
	}

	public List<Column> getColumns() {
		return columns;
	}
}
