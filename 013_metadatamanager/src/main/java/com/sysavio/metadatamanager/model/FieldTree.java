/*
 * A tree of named nodes rooted at a "Fields" node, flattened in pre-order, in breadth-first order
 * that renumbers sibling indices, or into Field objects. breadthFirstTraversal gives each child
 * its position among same-named siblings, and depthFirstTraversal reads those currentIndex values
 * to build each Field's path and indices, so emitted indices reflect the latest numbering.
 */
package com.sysavio.metadatamanager.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FieldTree implements Serializable {
	private static final String _ATTRIBUTE = "/@";
	private static final String _CLOSING_BRACE = "}";
	private static final String _OPENING_BRACE = "{";
	private static final String _TNS = "/";
	private static final String _FIELDS = "Fields";

	private FieldTreeNode rootElement = new FieldTreeNode();

	public FieldTree() {
		rootElement.setName(_FIELDS);
		rootElement.setCurrentIndex(1);
	}

	public FieldTree(String rootName, Integer currentIndex) {
		rootElement.setName(rootName);
		rootElement.setCurrentIndex(currentIndex);
	}

	public FieldTreeNode getRootElement() {
		return rootElement;
	}

	public void setRootElement(FieldTreeNode rootElement) {
		this.rootElement = rootElement;
	}

	@Override
	public String toString() {
		return this.toList().toString();
	}

	public List<FieldTreeNode> toList() {
		List<FieldTreeNode> list = new ArrayList<FieldTreeNode>();
		walk(rootElement, list);
		return list;
	}

	private void walk(FieldTreeNode node, List<FieldTreeNode> list) {
		list.add(node);
		for (FieldTreeNode child : node.getChildren()) {
			walk(child, list);
		}
	}
	
	/**
	 * Generates a list campatible with the traditional xml paths Searches with the aim of building xpaths
	 * up, resulting in lists as required.
	 * 
	 * @return List of field objects in DFS order
	 */
	public List<Field> depthFirstTraversal() {
		return this.depthFirstTraversal(new ArrayList<Field>(), rootElement, "");
	}

	private List<Field> depthFirstTraversal(List<Field> fieldList, FieldTreeNode node, String xpath) {

		String name = node.getName();
		if (this.rootElement == node)
			name = _FIELDS;

		int childCount = node.getChildren() != null ? node.getChildren().size() : 0;
		boolean isAttribute = node.isAttribute();

		if (isAttribute)
			xpath += _ATTRIBUTE + name + _OPENING_BRACE + node.getCurrentIndex() + _CLOSING_BRACE;
		else
			xpath += _TNS + name + _OPENING_BRACE + node.getCurrentIndex() + _CLOSING_BRACE;

		if (childCount > 0) {
			for (FieldTreeNode child : node.getChildren())
				this.depthFirstTraversal(fieldList, child, xpath);
		}

		if (node.getField() != null) {
			List<Integer> indices = new ArrayList<Integer>();
			// Splitting on "{" and reading up to each "}" yields [1, 1, 1] for the example; an
			// attribute's own index is then dropped, leaving [1, 1].
			String[] indexSplit = xpath.split("\\" + _OPENING_BRACE);
			for (String indexStr : indexSplit) {
				int bracket = indexStr.indexOf(_CLOSING_BRACE);
				if (bracket > -1) {
					indices.add(Integer.parseInt(indexStr.substring(0, bracket)));
				}
			}

			if (isAttribute)
				indices = new ArrayList<Integer>(indices.subList(0, indices.size() - 1));

			Field f = new Field();
			f.setId(node.getField().getId());
			// The path is set before the value so the value is parsed under the type
			// "/Fields/Content/@width" yields.
			f.setTtvXPath(xpath.replaceAll("\\{[0-9]*\\}", ""));
			f.setIndices(indices);
			f.setValue(node.getField().getValue());
			f.setAutoFill(node.getField().isAutoFill());
			f.setNullify(node.getField().isNullify());

			fieldList.add(f);

		}

		return fieldList;
	}

	public List<FieldTreeNode> breadthFirstTraversal(ConcurrentLinkedQueue<FieldTreeNode> queue) {
		List<FieldTreeNode> resultList = new ArrayList<FieldTreeNode>();
		// The root is reset to 1, and any nodes already in the given queue are processed too.
		rootElement.setCurrentIndex(1);
		queue.offer(rootElement);
		resultList.add(rootElement);
		return breadthFirstTraversal(queue, resultList);
	}

	private List<FieldTreeNode> breadthFirstTraversal(ConcurrentLinkedQueue<FieldTreeNode> queue,
			List<FieldTreeNode> resultList) {

		while (!queue.isEmpty()) {
			FieldTreeNode node = queue.remove();
			// Counts restart per parent, so children named A, B, A get 1, 1, 2.
			HashMap<String, Integer> names = new HashMap<String, Integer>();
			for (FieldTreeNode child : node.getChildren()) {
				String name = child.getName();
				if (names.containsKey(name)) {
					Integer index = names.get(name);
					child.setCurrentIndex(++index);
					names.put(name, index);
				} else {
					child.setCurrentIndex(1);
					names.put(name, 1);
				}
				queue.offer(child);
				resultList.add(child);
			}
		}
		return resultList;
	}
}
