/*
 * Supplies the concrete settings for the inherited destination tab: the plugin's preference store,
 * two literal setting names and two localized UI messages. Each override returns a fixed value and
 * keeps no state of its own.
 */
package com.sysavio.watchpoint.studio.ui.wizard.export;

import com.sysavio.watchpoint.studio.ui.UI;
import com.sysavio.watchpoint.studio.ui.WatchPointStudioPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Delegate implementations for this class
 */
public class ExportDestinationTab extends com.sysavio.watchpoint.studio.eclipse.custom.ExportDestinationTab {
    /**
     * 
     * @param page The wizard page containing this element
     */
    public ExportDestinationTab(BaseExportWizardPage page) {
        super(page);
    }
    
    /**
     * Returns the plugin-wide preference store rather than a store private to this tab.
     */
    @Override
    protected IPreferenceStore getIPreferenceStore() {return WatchPointStudioPlugin.getDefault().getPreferenceStore();}
    
    @Override
    protected String getAutoExportResourceGroupsString() {return "autoExportResourceGroups";}
    
    @Override
    protected String getExportPageAutoExportResourceGroupsString() {return UI.ExportPage_AutoExportResourceGroup;}
    
    @Override
    protected String getExportDirString() {return "exportdir";}
    
    @Override
    protected String getInvaliddirectoryString() {return UI.ExportDestinationTab_status_invaliddirectory;}
    
}
