/*
 * Counts and purges site distribution history rows with native SQL on the current Hibernate
 * session. The count includes only rows whose title has a content class type outside
 * LicenseFilter.CONTENT_CLASS_FILTER. The excluded types are written as enum ordinals into
 * BASE_SQL when each query is built. The holder class creates one shared instance on first use.
 */
package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.title.license.LicenseFilter;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;

public class DistributedCountHelper
{
	private static final Logger logger = Logger.getLogger(DistributedCountHelper.class);

	/**
	 * {0} takes the comma-separated list of ordinals built by getDistributedCountSql.
	 */
	private static final String BASE_SQL =
		" select count(1) from sites_distribution_history sdh " +
			" where exists ( " +
			"select 1 from pmm_title pt, pmm_content_class pcc " +
			" where pt.id_ = sdh.titleid" +
			" and pt.content_class_id = pcc.id " +
			" and pcc.content_class_type_id not in ({0})) ";

	private static class SingletonHelper
	{
		private static final DistributedCountHelper	instance	= new DistributedCountHelper();
	}

	public static DistributedCountHelper getInstance() {
		return SingletonHelper.instance;
	}

	private DistributedCountHelper()
	{
	}

	/**
	 * The first separator is a space, so ordinals 2 and 5 give " 2,5". The ordinals are appended
	 * as text before MessageFormat runs, so number formatting cannot group or localize them.
	 */
	private String getDistributedCountSql()
	{
		StringBuilder contentClassTypeId = new StringBuilder();
		char separator = ' ';
		for (final ContentClass.Type type : LicenseFilter.CONTENT_CLASS_FILTER)
		{
			contentClassTypeId.append(separator).append(type.ordinal());
			separator = ',';
		}
		return MessageFormat.format(BASE_SQL, contentClassTypeId.toString());
	}

	/**
	 * A Hibernate failure or a null result gives 0, so 0 does not separate an empty table from an
	 * error; otherwise the native count is read as a BigInteger.
	 */
	@Transactional
	public long getTotalDistributedCount(final Date startDate)
	{
		Object result = null;
		try
		{
			result = HibernateContext.getContext().getCurrentSession().createSQLQuery(getDistributedCountSql()).uniqueResult();
		}
		catch (final HibernateException ex)
		{
			logger.error("Exception occurs in DistributedCountHelper#getTotalDistributedCount", ex);
		}
		if ( null == result) return 0l;
		return ((BigInteger)result).longValue();
	}

	/**
	 * Removes rows created strictly before endDate; failures are logged and not rethrown, so the
	 * caller cannot tell whether any rows were deleted.
	 */
	@Transactional
	public void cleanup(final Date endDate)
	{
		try
		{
			HibernateContext.getContext().getCurrentSession()
				.createSQLQuery(" delete from sites_distribution_history where createdate < ? ")
				.setDate(0, endDate).executeUpdate();
		}
		catch (HibernateException ex)
		{
			logger.error("Exception occurs in DistributedCountHelper#cleanup.", ex);
		}
	}
}
