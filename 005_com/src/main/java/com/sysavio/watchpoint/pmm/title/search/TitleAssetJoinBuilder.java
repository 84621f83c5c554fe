/*
 * Builds the join condition that links a title's asset column to an asset's id column, with both
 * column names read from the Title and Asset mappings through DBNameFinder.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.cms.title.search.builder.IJoinBuilder;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.DBNameFinder;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * A join builder that knows how to join onto a mdm asset
 */
public class TitleAssetJoinBuilder implements IJoinBuilder {

    public String getJoin(String titleAlias, String assetAlias) {
        String titleColumn = DBNameFinder.getInstance().getColumnName(Title.class, "asset");
        String assetColumn = DBNameFinder.getInstance().getColumnName(Asset.class, "id");
        // With aliases T and a the result reads T.<asset column> = a.<id column>.
        return titleAlias + "." + titleColumn + " = " + assetAlias + "." + assetColumn;
    }

}
