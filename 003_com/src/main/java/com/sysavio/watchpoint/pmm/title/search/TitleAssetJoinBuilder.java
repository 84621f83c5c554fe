/*
 * Builds the title-to-asset join condition "<titleAlias>.<title asset column> =
 * <assetAlias>.<asset id column>". Both column names are looked up from the entity mappings, and a
 * null title alias is written as "null".
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.cms.title.search.builder.IJoinBuilder;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.DBNameFinder;
import com.sysavio.watchpoint.pmm.entities.Title;

public class TitleAssetJoinBuilder implements IJoinBuilder {

	@Override
	public String getJoin(String titleAlias, String assetAlias) {
		String titleColumn = DBNameFinder.getInstance().getColumnName(Title.class, "asset");
		String assetColumn = DBNameFinder.getInstance().getColumnName(Asset.class, "id");
		return new StringBuilder(String.valueOf(titleAlias)).append( "." ).append(
				titleColumn).append(" = ").append(assetAlias).append(".").append(assetColumn).toString();
	}

}
