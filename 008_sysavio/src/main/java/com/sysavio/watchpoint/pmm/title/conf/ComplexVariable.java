/*
 * Variable that groups an ordered list of child variables, can be flagged to show collapsed, and
 * counts as artificial when its XPath equals the wrapper constant.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;

public class ComplexVariable extends Variable {

	private boolean showCollapsed = false;
	private List<Variable> children = new ArrayList<Variable>();
	public static final String WRAPPER_FIELD_XPATH = "";
	
	public ComplexVariable() { super(); }

	public ComplexVariable(TitleConf titleConf) { super(titleConf); }
	
	public List<Variable> getChildren() { return children; }
	public void setChildren(List<Variable> children) {
		// A null argument is replaced by an empty list, so addChild and toString never see a null
		// list.
		this.children = (children != null) ? children : new ArrayList<Variable>();
	}
	public void addChild(Variable child) { children.add(child); }

	public boolean isShowCollapsed() { return showCollapsed; }
	public void setShowCollapsed(boolean showCollapsed) { this.showCollapsed = showCollapsed; }
	
	/**
	 * Calls equals on the constant, so a null XPath yields false rather than an exception.
	 */
	public boolean isArtificial() { return ComplexVariable.WRAPPER_FIELD_XPATH.equals(this.getXPath()); }
	
	public String toString() {
		String value = super.toString();
		value += " | " + "Child Count: " + children.size();
		return value;
	}

	
}
