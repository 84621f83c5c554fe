/*
 * Runs asset-list searches through Hibernate by turning a SearchCriteria into a query string with
 * QueryBuilder and executing it on the current HibernateContext session. count runs the builder's
 * count query, and search runs the full query with paging taken from the criteria. Both log the
 * query text at debug level, and start and stop do nothing.
 */
package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.search.QueryBuilder;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class AssetListSearchService<L extends IAssetList> implements
		IAssetListSearchService<L> {

	private Logger logger = Logger.getLogger(this.getClass());
	private String serviceName;
	
	public AssetListSearchService(String serviceName) {
		this.serviceName = serviceName;
	}
	
	@Transactional
	public int count(SearchCriteria searchCriteria) {
		String query = QueryBuilder.newInstance().buildCountQuery(
				searchCriteria);
		logger.debug("Executing query :" +
				System.getProperty("line.separator") + query);
		Session session = getSession();
		Query q = session.createQuery(query);
		// The count query yields a single Long, which is narrowed to int on return.
		long count = (Long) q.uniqueResult();
		return (int)count;
	}

	@Transactional
	public Collection<L> search(SearchCriteria searchCriteria) {
		// With starting record 20 and records count 10, rows 21 to 30 are returned, because
		// setFirstResult is zero-based.
		String query = getQuery(searchCriteria);
		logger.debug("Executing query :" +
				System.getProperty("line.separator") + query);
		Session session = getSession();
		// A records count of 0 means no limit on the number of results
		@SuppressWarnings("unchecked")
		Collection<L> result = (Collection<L>) session.createQuery(query)
				.setFirstResult(searchCriteria.getStartingRecordNumber())
				.setMaxResults(
						searchCriteria.getRecordsCount() == 0 ? Integer.MAX_VALUE
								: searchCriteria.getRecordsCount()).list();
		return result;
	}

	public String getQuery(SearchCriteria searchCriteria) {
		// A new QueryBuilder is made on each call, so the same criteria always give the query text
		// that search runs.
		return QueryBuilder.newInstance().buildQuery(
				searchCriteria);
	}

	@Override
	public String getServiceName() {
		return serviceName;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}
	
	/**
	 * Subclasses can override this to supply another session.
	 */
	protected Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}

}
