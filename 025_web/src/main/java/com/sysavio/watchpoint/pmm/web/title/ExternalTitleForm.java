package com.sysavio.watchpoint.pmm.web.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.web.formbeans.title.TitleForm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A title of an external title provider, and the result of importing or synchronizing the
 * titles selected on the external title list: the titles done, those that failed (by external
 * key or id) and the name of the operation.
 */
public class ExternalTitleForm extends TitleForm {

	private static final long serialVersionUID = 1L;

	private String[] selectedTitles = new String[0];
	private List<Title> successfulTitles = new ArrayList<Title>();
	private Map<String, ?> failedTitles = new LinkedHashMap<String, Object>();
	private String operationName;

	public String[] getSelectedTitles() {
		return selectedTitles;
	}

	public void setSelectedTitles(String[] selectedTitles) {
		this.selectedTitles = selectedTitles;
	}

	public List<Title> getSuccessfulTitles() {
		return successfulTitles;
	}

	public void setSuccessfulTitles(List<Title> successfulTitles) {
		this.successfulTitles = successfulTitles;
	}

	/** @return the failed titles: for each external key or id, a description of the key or the title */
	public Map<String, ?> getFailedTitles() {
		return failedTitles;
	}

	public void setFailedTitles(Map<String, ?> failedTitles) {
		this.failedTitles = failedTitles;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}
}
