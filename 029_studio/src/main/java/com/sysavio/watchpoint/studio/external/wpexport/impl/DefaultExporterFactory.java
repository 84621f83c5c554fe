/*
 * Picks an exporter for a DTO class by exact Class equality, so a subclass of a listed DTO does
 * not match. Each call builds a new exporter instance, and any unmatched class raises
 * StudioRuntimeException naming it.
 */
package com.sysavio.watchpoint.studio.external.wpexport.impl;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.IWatchPointDTOExporter;
import com.sysavio.watchpoint.studio.external.wpexport.WatchPointDTOExporterFactory;

/**
 * Default implementation of the {@link WatchPointDTOExporterFactory} class.
 *
 */
public class DefaultExporterFactory extends WatchPointDTOExporterFactory {

	/**
	 * The casts are unchecked because the compiler cannot link T to the class test in each branch.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IWatchPointDTO> IWatchPointDTOExporter<T> getExporter(
			Class<T> dtoClass) {
    	IWatchPointDTOExporter<T> exporter = null;
		if(WorkflowTemplateDTO.class.equals(dtoClass)){
			exporter = (IWatchPointDTOExporter<T>) new WorkflowTemplateFileExporter(); 
		} else if (ResourceType.class.equals(dtoClass)) {
			exporter = (IWatchPointDTOExporter<T>) new ResourceTypeExporter(); 			
		} else if (ResourceGroup.class.equals(dtoClass)) {
			exporter = (IWatchPointDTOExporter<T>) new ResourceGroupExporter();
		} else {
			String className = dtoClass.getName();
			String msg = new StringBuilder("No WatchPointDTOExporter available for class: ").append(className).toString();
			throw new StudioRuntimeException(msg);
		}
    	// Every branch that reaches here has assigned an exporter, so null is never returned.
    	return exporter;
		
	}

}
