package com.sysavio.metadatamanager.model;

import java.io.Serializable;

/**
 * The revision number that the next save of an asset tree gets.
 */
public class NextRevision implements Serializable {

	private static final long serialVersionUID = 1L;

	private int revisionNumber = 1;

	public int getRevisionNumber() {
		return revisionNumber;
	}

	public void setRevisionNumber(int revisionNumber) {
		this.revisionNumber = revisionNumber;
	}
}
