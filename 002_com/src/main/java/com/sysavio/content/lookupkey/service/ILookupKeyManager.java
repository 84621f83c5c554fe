/*
 * Declares the lookup key service, with operations to get by id, save, list all or filtered, list
 * by asset type, and delete.
 */
package com.sysavio.content.lookupkey.service;

import com.sysavio.content.lookupkey.entities.LookupKey;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * Lookup key manager service API.
 * 
 */
public interface ILookupKeyManager extends Service {

	static final String SERVICE_NAME = "LookupKeyManagerService";

	LookupKey get(long lookupKeyID);

	LookupKey save(LookupKey lookupKey) throws LookupKeyValidationException;

	List<LookupKey> getLookupKeys();

	List<LookupKey> getLookupKeys(String searchString, boolean byLookupKey);

	List<LookupKey> getLookupKeysByAssetType(String assetType);

	/**
	 * Returns an int and, like save, declares LookupKeyValidationException.
	 */
	int delete(long lookupKeyID) throws LookupKeyValidationException;

}
