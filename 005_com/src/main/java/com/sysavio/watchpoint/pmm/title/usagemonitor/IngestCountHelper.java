/*
 * Counts titles created within a date range. The Criteria query counts Title rows with no
 * originalId and a status other than PLANNED. Each counted row also needs a content class whose
 * type is not in LicenseFilter.CONTENT_CLASS_FILTER and a createDate between the two dates. The
 * content class ids come from the content class service on every call. The holder class creates
 * one shared instance on first use.
 */
package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.license.LicenseFilter;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class IngestCountHelper
{
	private static final Logger logger = Logger.getLogger(IngestCountHelper.class);

	private IngestCountHelper() {}

	private static class SingletonHelper
	{
		private static final IngestCountHelper	INSTANCE	= new IngestCountHelper();
	};

	public static IngestCountHelper getInstance()
	{
		return SingletonHelper.INSTANCE;
	}

	/**
	 * Titles in any of these statuses are left out of the count.
	 */
	private static final TitleStatus[] TITLE_STATUS = new TitleStatus[] {TitleStatus.PLANNED};

	@Transactional
	public long getTotalIngestCount(final Date startDate, final Date endDate)
	{

		// A missing bound returns 0 without querying; Restrictions.between includes both startDate
		// and endDate.
		if (null == startDate || null == endDate) return 0;
		Long result = null;
		try
		{
			// The rowCount projection comes back as a Long; any Hibernate failure is logged and
			// reported as 0.
			result = (Long) HibernateContext.getContext().getCurrentSession().createCriteria(Title.class).setProjection(Projections.rowCount())
				.add(Restrictions.isNull("originalId"))
				.add(Restrictions.not(Restrictions.in("status", TITLE_STATUS)))
				.add(Restrictions.in("contentClassId", getContentClassId()))
				.add(Restrictions.between("createDate", startDate, endDate)).uniqueResult();
		}
		catch (HibernateException ex)
		{
			logger.error("Exception occurs in IngestCountHelper#getTotalIngestedCount", ex);
		}
		if ( null == result) return 0l;
		return result.longValue();
	}


	/**
	 * Collects the ids of every content class except null entries and those with a filtered type;
	 * a service failure or an empty list gives an empty set. The HashSet also drops duplicate ids.
	 */
	private Set<Long> getContentClassId()
	{
		List<ContentClass> contentClassList = null;
		final IContentClassService contentClassService = (IContentClassService) ServiceRegistry.getDefault()
			.lookup(IContentClassService.class);
		try
		{
			contentClassList = contentClassService.getAllContentClassesWithoutMetadata();
			// note that this only uses a subset of the content classes
		}
		catch (ContentClassPersistenceException ex)
		{
			logger.error("Exception occurs when getting all content classes without metadata.", ex);
		}

		if (null == contentClassList || contentClassList.isEmpty()) { return new HashSet<Long>(); }
		final Set<Long> set = new HashSet<Long>();

		contentClassList.forEach( e -> {
				if ( null == e || isContentClassTypeFiltered(e.getType())) {return;}
				set.add(e.getId());
		});
		return set;
	}

	/**
	 * Compares by identity, which fits enum constants; returns true only if the type appears in
	 * the filter.
	 */
	private boolean isContentClassTypeFiltered(final ContentClass.Type contentClassType)
	{
		for (final ContentClass.Type type : LicenseFilter.CONTENT_CLASS_FILTER)
		{
			if (type == contentClassType) { return true; }
		}
		return false;
	}

}
