/*
 * Reads a metadata file into a Title by passing its absolute path to a new ADIImporter; writing a
 * Title back out is rejected.
 */
package com.sysavio.watchpoint.pmm.title.conf.specs;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.IMetadataConverter;

import java.io.File;

/**
 * Metadata converter for ADI metadata. Only unmarshalling is supported.
 * 
 */
public class ADIMetadataConverter implements IMetadataConverter
{

	@Override
	public void marshal(Title title, File metadataFile) throws Exception
	{
		// Fails on every call; only the read direction works.
		throw new UnsupportedOperationException("This method is not yet implemented");
	}

	@Override
	public Title unmarshal(File metadataFile) throws Exception
	{
		ADIImporter importer = new ADIImporter();
		Title title = importer.importTitle(metadataFile.getAbsolutePath());
		return title;
	}

}
