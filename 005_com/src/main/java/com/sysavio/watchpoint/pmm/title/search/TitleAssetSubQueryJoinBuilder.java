package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.cms.title.search.builder.IJoinBuilder;
import com.sysavio.metadatamanager.util.DBNameFinder;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * A join builder that knows how to join onto a mdm asset
 */
public class TitleAssetSubQueryJoinBuilder implements IJoinBuilder {

    /**
     * The asset side is the literal column assetId, so the aliased subquery must expose a column
     * with that name.
     */
    public String getJoin(String titleAlias, String assetAlias) {
        String titleColumn = DBNameFinder.getInstance().getColumnName(Title.class, "asset");
        String assetColumn = "assetId";
        return titleAlias + "." + titleColumn + " = " + assetAlias + "." + assetColumn;
    }

}
