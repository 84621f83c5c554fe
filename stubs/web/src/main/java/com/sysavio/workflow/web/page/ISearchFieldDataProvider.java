/* Stand-in for the workflow engine's web framework (outside product, not served): called members only. */
package com.sysavio.workflow.web.page;

import java.util.Map;

/** Gives the choices of a search field (value to label); named by class in the page configuration (dataProvider). */
public interface ISearchFieldDataProvider {

	Map<String, String> getData();
}
