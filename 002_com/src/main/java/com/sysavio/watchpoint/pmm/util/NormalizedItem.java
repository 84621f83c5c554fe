/*
 * Pairs a title with whether normalization modified it and the changes applied, and keeps the
 * distinct rule set ids of those changes to build a short summary line.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NormalizedItem {

	private Title title;
	private boolean modified;
	private List<NormalizationChange> changes = new ArrayList<NormalizationChange>();
	/**
	 * Distinct rule set ids in the order first seen until getNormalizationChangeInfo sorts them in
	 * place; only addChange fills it.
	 */
	private List<Integer> changeRuleSetIdList = new ArrayList<Integer>();

	public NormalizedItem(Title title) {
		this.title = title;
		this.modified = false;
	}

	public NormalizedItem(Title title, boolean modified) {
		this(title);
		this.modified = modified;
	}

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Returns the live list, so entries added through it bypass addChange and are not counted in
	 * the rule set id summary.
	 */
	public List<NormalizationChange> getChanges() {
		return changes;
	}

	public void addChange(NormalizationChange change) {
		changes.add(change);
		//record the rules' ruleSetId to build the changeInfo
		int ruleSetId = change.getRuleSetId();
		if( !changeRuleSetIdList.contains(ruleSetId)) {
			changeRuleSetIdList.add(ruleSetId);
		}
	}

	/**
	 * Returns an empty string when nothing was recorded; otherwise sorts the ids ascending, e.g.
	 * changes from rule sets 5, 2, 5 give "Title normalized by normalization RuleSet: 2, 5.".
	 */
	public String getNormalizationChangeInfo(){
		if(changes.isEmpty() || changeRuleSetIdList.isEmpty()) {
			return "";
		}
		Collections.sort(changeRuleSetIdList);
		String ruleSetIds = StringUtils.join(changeRuleSetIdList, ", ");

		return String.format("Title normalized by normalization RuleSet: %s.", ruleSetIds);
	}
}
