/*
 * Produces the SQL equality condition that joins a title alias's id column, resolved through
 * DBNameFinder, to the TITLEID column of a site alias, in the form "alias.column =
 * siteAlias.TITLEID".
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.cms.title.search.builder.IJoinBuilder;
import com.sysavio.metadatamanager.util.DBNameFinder;
import com.sysavio.watchpoint.pmm.entities.Title;

public class TitleSiteJoinBuilder implements IJoinBuilder
{
	public String getJoin(String titleAlias, String siteAlias)
	{
		final String titleColumn = DBNameFinder.getInstance().getColumnName(Title.class, "id");
		final String siteColumn = "TITLEID";
		return new StringBuilder(String.valueOf(titleAlias)).append(".").append(titleColumn).append(" = ").append(siteAlias).append(".").append(siteColumn).toString();
	}
}
