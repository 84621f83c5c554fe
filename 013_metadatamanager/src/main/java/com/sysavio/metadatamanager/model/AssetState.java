package com.sysavio.metadatamanager.model;

/**
 * Whether an asset is live in the store; deleted assets come back INACTIVE.
 */
public enum AssetState {
	ACTIVE,
	INACTIVE
}
