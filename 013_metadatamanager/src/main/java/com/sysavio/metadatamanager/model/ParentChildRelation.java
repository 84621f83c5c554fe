package com.sysavio.metadatamanager.model;

/**
 * The relation of a parent asset to a child asset in one asset tree.
 */
public class ParentChildRelation extends Relation {

	private static final long serialVersionUID = 1L;

	public ParentChildRelation() {
	}

	public ParentChildRelation(Asset parent, Asset child) {
		super(parent, child);
	}

	public ParentChildRelation(Asset parent, Asset child, NextRevision nextRevision) {
		super(parent, child);
		setAddRevision(nextRevision.getRevisionNumber());
	}
}
