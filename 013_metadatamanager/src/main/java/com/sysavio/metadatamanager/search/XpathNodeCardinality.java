/*
 * One step of a resolved schema path: an element or attribute name with the number of times it may
 * occur, where Integer.MAX_VALUE stands for unbounded.
 */
package com.sysavio.metadatamanager.search;

public class XpathNodeCardinality {

	private String nodeName;
	private int cardinality;

	public XpathNodeCardinality(String nodeName, int cardinality) {
		this.nodeName = nodeName;
		this.cardinality = cardinality;

	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public int getCardinality() {
		return cardinality;
	}

	public void setCardinality(int cardinality) {
		this.cardinality = cardinality;
	}

	/**
	 * E.g. Movie with cardinality 1 prints as "Movie[1]".
	 */
	public String toString() {

		return getNodeName() + "[" + getCardinality() + "]";
	}
}
