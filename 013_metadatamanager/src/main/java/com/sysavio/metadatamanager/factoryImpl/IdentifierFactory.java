package com.sysavio.metadatamanager.factoryImpl;

import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

/**
 * Builds the TTV identifier of an asset id.
 */
public class IdentifierFactory {

	public static TTVId getTTVIdentifier(long id) {
		return new TTVId(id);
	}
}
