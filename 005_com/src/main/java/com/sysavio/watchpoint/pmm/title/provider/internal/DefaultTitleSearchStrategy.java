/*
 * Runs title searches as Hibernate queries on the current session from HibernateContext, with the
 * query text built by QueryBuilder from the SearchCriteria. search applies the criteria's paging
 * and collects Title objects out of the result rows. count runs the matching count query and
 * parses its single result. The provider reference is only stored for callers; neither query uses
 * it.
 */
package com.sysavio.watchpoint.pmm.title.provider.internal;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleSearchStrategy;
import com.sysavio.watchpoint.search.QueryBuilder;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class DefaultTitleSearchStrategy implements ITitleSearchStrategy {
    private static final Logger logger = Logger.getLogger(DefaultTitleSearchStrategy.class);

    private ITitleProvider provider;

    public ITitleProvider getTitleProvider() {
        return provider;
    }

    public void setTitleProvider(ITitleProvider provider) {
        this.provider = provider;
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.pmm.title.provider.ITitleSearchStrategy#count(com.sysavio.workflow.util.SearchCriteria)
     */
    public int count(SearchCriteria criteria) {
        int count = 0;
        Session session = getSession();
        String s = getCountQuery(criteria);
        logger.debug("Executing query :" + System.getProperty("line.separator") + s);
        Query query = session.createQuery(s);

        // Parsing the string form of the unique result accepts whatever numeric type the count
        // query returns.
        count = Integer.parseInt(query.uniqueResult().toString());

        return count;
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.pmm.title.provider.ITitleSearchStrategy#search(com.sysavio.workflow.util.SearchCriteria)
     */
    public Collection<Title> search(SearchCriteria criteria) {
        Collection<Title> titles = new ArrayList<Title>();
        int index = criteria.getStartingRecordNumber();
        int count = criteria.getRecordsCount();
        String s = getQuery(criteria);
        logger.debug("Executing query :" + System.getProperty("line.separator") + s);
        Session session = getSession();
        Query query = session.createQuery(s);
        query.setFirstResult(index);
        // A record count of zero means no limit and is mapped to Integer.MAX_VALUE. Example: start
        // 20 and count 10 return the rows at zero-based positions 20 through 29.
        query.setMaxResults(count == 0 ? Integer.MAX_VALUE : count);

        List<?> result = query.list();
        titles = getTitles(result);

        return titles;
    }

    /**
     * Each row is either a Title or, for queries that select several values, an Object[]. From an
     * array, every Title element is added and other columns are dropped, so one row can yield more
     * than one title. Row order is kept.
     */
    private Collection<Title> getTitles(List<?> result) {
        Collection<Title> titles = new ArrayList<Title>();

        for (int i = 0; i < result.size(); i++) {
        	if (result.get(i) instanceof Title) {
        		 Title title = Title.class.cast(result.get(i));
                 titles.add(title);
        	} else {
                Object[] objs = (Object[]) result.get(i);
                for (Object o : objs) {
                    if (o instanceof Title) {
                        Title title = Title.class.cast(o);
                        titles.add(title);
                    }
                }
        	}
        }

        return titles;
    }

    /**
     * A new QueryBuilder is created on every call; count uses the separate count form of the same
     * criteria.
     */
    public String getQuery(SearchCriteria criteria) {
        return QueryBuilder.newInstance().buildQuery(criteria);
    }

    public String getCountQuery(SearchCriteria criteria) {
        return QueryBuilder.newInstance().buildCountQuery(criteria);
    }

    /**
     * The session is neither opened nor closed here; its lifetime belongs to the current Hibernate
     * context.
     */
    private Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }
}
