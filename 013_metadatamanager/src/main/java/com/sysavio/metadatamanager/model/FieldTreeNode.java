package com.sysavio.metadatamanager.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One element or attribute step of a FieldTree: its name, its index among same-named siblings,
 * its children and, on a leaf, the field it holds.
 */
public class FieldTreeNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private Integer currentIndex;

	private boolean attribute;

	private Field field;

	private List<FieldTreeNode> children = new ArrayList<FieldTreeNode>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(Integer currentIndex) {
		this.currentIndex = currentIndex;
	}

	public boolean isAttribute() {
		return attribute;
	}

	public void setAttribute(boolean attribute) {
		this.attribute = attribute;
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}

	public List<FieldTreeNode> getChildren() {
		return children;
	}

	public void addChild(FieldTreeNode child) {
		children.add(child);
	}

	/**
	 * Returns the child with the given name and index, or null when there is none.
	 */
	public FieldTreeNode getNode(String name, Integer index) {
		for (FieldTreeNode child : children) {
			if (child.getName().equals(name) && child.getCurrentIndex().equals(index)) {
				return child;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return name + "[" + currentIndex + "]" + (field != null ? "=" + field.getValue() : "");
	}
}
