/*
 * Maps a model class to a new importer on each call. Only ResourceType is supported; any other
 * class throws IllegalArgumentException naming its simple name.
 */
package com.sysavio.watchpoint.studio.ui.wizard.imports;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.wizard.resource.ResourceTypeImportService;

public class Importers {
	public static Importer getImporter(final Class<? extends IWatchPointDTO> clazz) {
		if (clazz.equals(ResourceType.class)) {
			return new ResourceTypeImportService();
		} else {
			throw new IllegalArgumentException("Class " + clazz.getSimpleName() + " not supported");
		}
	}
}
