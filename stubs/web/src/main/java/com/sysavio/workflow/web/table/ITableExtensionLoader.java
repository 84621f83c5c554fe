/* Stand-in for the workflow engine's web framework (outside product, not served): called members only. */
package com.sysavio.workflow.web.table;

import java.util.List;
import java.util.Map;

/** Adds columns to a table; named by class in the table configuration (table-extension). */
public interface ITableExtensionLoader {

	List<Column> loadExtension(String extensionKey, Map<String, String> properties);
}
