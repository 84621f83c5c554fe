/*
 * Builds the same title-to-asset join as TitleAssetJoinBuilder, but compares against a fixed
 * assetId column on the asset alias instead of a mapped asset id column.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.cms.title.search.builder.IJoinBuilder;
import com.sysavio.metadatamanager.util.DBNameFinder;
import com.sysavio.watchpoint.pmm.entities.Title;

public class TitleAssetSubQueryJoinBuilder implements IJoinBuilder {

	@Override
	public String getJoin(String titleAlias, String assetAlias) {
		String titleColumn = DBNameFinder.getInstance().getColumnName(Title.class, "asset");
		String assetColumn = "assetId";
		return new StringBuilder(String.valueOf(titleAlias)).append( "." ).append(
				titleColumn).append(" = ").append(assetAlias).append(".").append(assetColumn).toString();
	}

}
