/*
 * Chooses between the Oracle and the Pg-prefixed variants of the title-search helpers. On every
 * call it checks whether the Hibernate dialect's class name contains "Oracle"; any other dialect
 * gets the Pg variants. The last two methods return the SQL expressions for a metadata document's
 * id and for its serialized text.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;

import org.hibernate.engine.spi.SessionFactoryImplementor;

public class TitleSearchWorkFactory
{
	public static boolean isOracle()
	{
		ApplicationContextHelper acHelper = ApplicationContextHelper.getInstance();
		return ((SessionFactoryImplementor) acHelper.getSessionFactory()).getDialect().getClass().getName().contains("Oracle"); 
	}
	
	public static AssetInfoProvider createAssetInfoProvider()
	{
		return isOracle() ? new AssetInfoProvider() : new PgAssetInfoProvider();
	}
	
	public static TitleMetaDataConditionBuilder createTitleMetaDataConditionBuilder()
	{
		return isOracle() ? new TitleMetaDataConditionBuilder() : new PgTitleMetaDataConditionBuilder();
	}
	
	public static String getFileSearchQuery(String filePath, String providerId)
	{
		return isOracle() ? FileSearchQueryHelper.getQuery(filePath, providerId) : PgFileSearchQueryHelper.getQuery(filePath, providerId);
	}
	
	public static String getDocumentId()
	{
		return isOracle() ? "extractvalue(sys_nc_rowinfo$, '/ECMFSpec/@documentId')" : "mdm.document_id";
	}
	
	public static String getDocument()
	{
		return isOracle() ? "xmlserialize(DOCUMENT OBJECT_VALUE AS CLOB NO INDENT)" : "xmlserialize(DOCUMENT document AS text)";
	}
}
