package com.sysavio.watchpoint.pmm.util;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Item representing a Title which was changed by normalization, possibly having multiple changes
 */
public class NormalizedItem {
    private Title title;
    private boolean modified;
    private List<NormalizationChange> changes = new ArrayList<>();

    //need to track unique ruleSetIds that contributed to changing title
    private List<Integer> changeRuleSetIdList = new ArrayList<>();

    /**
     * Starts unmodified and with no changes.
     */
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
     * Returns the live list; adding to it directly skips the rule set id tracking done in
     * addChange.
     */
    public List<NormalizationChange> getChanges() {
        return changes;
    }

    /**
     * Changes keep duplicates, but each rule set id is recorded only once.
     */
    public void addChange(NormalizationChange change) {
        changes.add(change);
        int ruleSetId = change.getRuleSetId();

        //add to changeRuleSetIdList if it is not there already
        if (!changeRuleSetIdList.contains(ruleSetId)) {
            changeRuleSetIdList.add(ruleSetId);
        }
    }

    /**
     * Returns normalization info of applied normalize ruleSets for audit log:
     * e.g., Title normalized by normalization RuleSet: 1, 2.
     *
     * @return the info text, or an empty string if there were no changes
     */
    public String getNormalizationChangeInfo() {
        String info = "";

        if (!changes.isEmpty() && !changeRuleSetIdList.isEmpty()) {
            //sort ruleSetId list to make its string representation easy to read
            Collections.sort(changeRuleSetIdList);
            String ruleSetIds = StringUtils.join(changeRuleSetIdList, ", ");
            info = String.format("Title normalized by normalization RuleSet: %s.", ruleSetIds);
        }

        return info;
    }
}
