package com.sysavio.watchpoint.studio.external.imports;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;

import java.util.Collection;

/**
 * Supplies the items read from a location set through setImportLocation.
 */
public interface ImportDataProvider
{
	public Collection<? extends IWatchPointDTO> getItems();
	
	/**
	 * Sets the URI or file path for importing the content
	 * @param location the location of the data to import (be it directory or file)
	 */
	public void setImportLocation(String location);
	
	public String getImportLocation();
}
