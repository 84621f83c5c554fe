package com.sysavio.watchpoint.studio.external.wpexport;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.util.ClassLoaderUtil;

/**
 * Serves as a factory of {@link IWatchPointDTOExporter} implementations for {@link IWatchPointDTO} objects. 
 * The actual creation class is loaded and instantiated at run-time, allowing flexibility at deployment time.
 * By default, the com.sysavio.watchpoint.studio.external.wpexport.impl.DefaultExporterFactory is used.
 * 
 *
 */
public abstract class WatchPointDTOExporterFactory {

	/** Name of the default factory class; this is the one used if no custom class is specified. */
	private static final String DEFAULT_FACTORY = 
		"com.sysavio.watchpoint.studio.external.wpexport.impl.DefaultExporterFactory";

	/**
	 * Default protected constructor; each subclass must have its own no-arg
	 * constructor.
	 */
	protected WatchPointDTOExporterFactory() {
		// Nothing to do
	}

	/**
	 * Static factory method for WatchPointDTOExporterFactory, allowing for the dynamic
	 * installation of the specific factory implementation.
	 * 
	 * @return The instantiated WatchPointDTOExporterFactory object.
	 */
	public static WatchPointDTOExporterFactory createFactory() {		
		// The factory class is chosen by name at run time, so DefaultExporterFactory must keep a
		// public no-arg constructor and must keep extending this class.
		return ClassLoaderUtil.createFactoryInstance(DEFAULT_FACTORY, WatchPointDTOExporterFactory.class);
	}

	/**
	 * This is the accessor method for a WatchPointDTOExporter, where WatchPointDTOExporter
	 * implementations may be returned from factories, singletons, or by creating new instances of the exporter.
	 * This method receives the class of the DTO being exported. 
	 * 
	 * @param dtoClass The WatchPointDTO class of the object to export; cannot be null
	 * @return The appropriately implemented WatchPointDTOExporter.
	 * @throws StudioRuntimeException If no WatchPointDTOExporter can be found for the specified IWatchPointDTO.
	 */
	public abstract <T extends IWatchPointDTO> IWatchPointDTOExporter<T> getExporter(Class<T> dtoClass);
}
