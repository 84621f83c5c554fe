package com.sysavio.metadatamanager.model;

/**
 * A field as it stood in one revision of its asset.
 */
public class FieldRevision extends FieldBase {

	private static final long serialVersionUID = 1L;

	private int revisionNumber;

	private int addRevision;

	/**
	 * Revision in which the field was deleted, 0 while it is live.
	 */
	private int deleteRevision;

	public FieldRevision() {
		super();
	}

	public FieldRevision(IField field, NextRevision nextRevision) {
		super(field);
		this.revisionNumber = nextRevision.getRevisionNumber();
	}

	public int getRevisionNumber() {
		return revisionNumber;
	}

	public void setRevisionNumber(int revisionNumber) {
		this.revisionNumber = revisionNumber;
	}

	public void setAddRevision(int addRevision) {
		this.addRevision = addRevision;
	}

	public void setDeleteRevision(int deleteRevision) {
		this.deleteRevision = deleteRevision;
	}
}
