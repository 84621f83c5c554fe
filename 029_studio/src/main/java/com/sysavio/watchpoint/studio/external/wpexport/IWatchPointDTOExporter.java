package com.sysavio.watchpoint.studio.external.wpexport;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;

import java.util.Map;

/**
 * Interface for exporters allowing export of {@link IWatchPointDTO} implementations. 
 * The type parameter indicates the WatchPointDTO type for which it is implemented.
 * 
 *
 */
public interface IWatchPointDTOExporter<T extends IWatchPointDTO> {
	
	/**
	 * Exports the specified WatchPointDTO. Different export format is supported by different 
	 * IWatchPointDTOExporter implementations.
	 * 
	 * @param exportable The WatchPointDTO to export (not null)
	 * @param inputAttributes The generic, exporter-specific input attributes (not null)
	 * @return A Map provide the result of the export operation. The Map 
	 * contains name-value pairs similar to the ones found in the input 
	 * attributes; some of the entries may provide output operation statistics. 
	 * The specific result properties, as well as WatchPointDTO-specific properties,
	 * are specified by the concrete implementations.
	 * @throws ExportFailureException Thrown to indicate a failure condition preventing
	 * the export operation from completing successfully.
	 */
	Map<String, Object> export(T exportable, Map<String, Object> inputAttributes)  throws ExportFailureException;
}
