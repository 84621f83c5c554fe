package com.sysavio.metadatamanager.model;

import java.io.Serializable;

/**
 * A link from the asset that owns it to a target asset.
 */
public abstract class Relation implements Serializable {

	private static final long serialVersionUID = 1L;

	private Asset ownerAsset;

	private Asset targetAsset;

	/**
	 * Revision in which the target was attached, 0 when not known.
	 */
	private int addRevision;

	/**
	 * Revision in which the relation was logically deleted, 0 while it is live.
	 */
	private int deleteRevision;

	public Relation() {
	}

	public Relation(Asset ownerAsset, Asset targetAsset) {
		this.ownerAsset = ownerAsset;
		this.targetAsset = targetAsset;
	}

	public Asset getOwnerAsset() {
		return ownerAsset;
	}

	public void setOwnerAsset(Asset ownerAsset) {
		this.ownerAsset = ownerAsset;
	}

	public Asset getTargetAsset() {
		return targetAsset;
	}

	public void setTargetAsset(Asset targetAsset) {
		this.targetAsset = targetAsset;
	}

	public void setAddRevision(int addRevision) {
		this.addRevision = addRevision;
	}

	public void setDeleteRevision(int deleteRevision) {
		this.deleteRevision = deleteRevision;
	}
}
