/*
 * A Variable that holds an ordered list of child variables, so variables can nest into a tree,
 * plus a flag for collapsed display.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;

public class ComplexVariable extends Variable {

    private boolean showCollapsed = false;
    private List<Variable> children = new ArrayList<Variable>();
    
    public ComplexVariable (TitleConf title) {
        super(title);
    }

    public List<Variable> getChildren() {
        return children;
    }

    /**
     * A null list is replaced with an empty one, so getChildren, addChild and toString never meet
     * null; a given list is kept, not copied.
     */
    void setChildren (List<Variable> children) {
        this.children = children != null ? children : new ArrayList<Variable>();
    }

    void addChild (Variable child) {
        children.add(child);
    }
    
	public boolean isShowCollapsed() {
		return showCollapsed;
	}

	public void setShowCollapsed(boolean showCollapsed) {
		this.showCollapsed = showCollapsed;
	}

	@Override
    public String toString () {
        String desc = super.toString();
        String delimiter = " | ";

        desc += delimiter + "Child Count: " + children.size();

        return desc;
    }
    
}
