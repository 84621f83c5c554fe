/*
 * Occurrence ranges whose toString gives the hyphenated label, plus a mapping from a min/max count
 * pair.
 */
package com.sysavio.watchpoint.pmm.title.conf;

public enum Multiplicity {

	ANY				("any"),
	ONE				("one"),
	NONE_OR_ONE		("none-or-one"),
	ONE_OR_MORE		("one-or-more");
	
	private String value ="";
	
	private Multiplicity(String value) { this.value = value; }
	public String toString() { return this.value; }
	
	/**
	 * 0..1 gives NONE_OR_ONE, 1..1 ONE, min 1 with any other max ONE_OR_MORE; anything else, e.g.
	 * 2..2, is ANY.
	 */
	public static Multiplicity getMultiplicity(int min, int max) {
		Multiplicity m = Multiplicity.ANY;
		if (min == 0 && max == 1) m = Multiplicity.NONE_OR_ONE;
		else if (min == 1 && max == 1) m = Multiplicity.ONE;
		else if (min == 1) m = Multiplicity.ONE_OR_MORE;
		return m;
	}
	
}
