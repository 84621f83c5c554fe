package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * Gives the value that an auto-filled field of a UI specification receives for an asset of a title.
 */
public interface IAutoFillVariableProvider {

    String getValue(Title title, Asset asset);
}
