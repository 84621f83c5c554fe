package com.sysavio.watchpoint.cms.action.content.ingest;

import com.sysavio.watchpoint.cms.util.TemplateProperties;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * This action sets a URL for title correction. The URL points to the TitleSearch
 * controller.
 */
public class SetTitleURL implements ActionHandler{

	private static final long serialVersionUID = 51643334311370816L;

	/**
	 * Sets a URL in the ExecutionContext variable titleURL. This URL points to the
	 * TitleSearch controller service. It takes parameters actionValue=CORRECT and
	 * titleId=aLongTitleId as parameter.
	 * 
	 */
	 public void execute(ExecutionContext context) throws Exception {
		  // The configured URL is expected to end with the action parameter so CORRECT is appended
		  // as its value.
		  String titleURL = TemplateProperties.getString("AssetArrival.TitleSearchURL") + "CORRECT";
		  String titleId = (String)context.getVariable("titleId");
		  // The id is not URL-encoded; a missing titleId appears as the text null.
		  titleURL = titleURL + "&titleId=" + titleId;
		  context.setVariable("titleURL", titleURL);
	 } 
}
