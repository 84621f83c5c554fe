package com.sysavio.metadatamanager.model;

/**
 * Kind of a file asset; the name is stored as the value of the file's type field.
 */
public enum FileType {
	ORIGINAL,
	DERIVED,
	HISTORICAL
}
