/*
 * Loads title table extension columns for series by writing the series specification type into the
 * caller's map, then delegating. The map must therefore be mutable.
 */
package com.sysavio.watchpoint.pmm.web.title;

import com.sysavio.workflow.web.table.Column;

import java.util.List;
import java.util.Map;

public class SeriesTableExtensionLoader extends TitleTableExtensionLoader {
    
    @Override
    public List<Column> loadExtension(String extensionKey, Map<String,String> properties) {
        properties.put("UISpecificationType", "series");
        return super.loadExtension(extensionKey, properties);
    }
    
}
