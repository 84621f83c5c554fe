package com.sysavio.metadatamanager.model;

/**
 * Visitor handed to Asset.accept, called back with the visited asset.
 */
public interface IAssetVisitor {

	public void unWrap(Asset a);
}
