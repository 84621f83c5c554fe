package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpNode;
import com.sysavio.metadatamanager.DocumentDAOHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

public class AssetSearchServiceImpl implements AssetSearchService {

	private HibernateTemplate hibernateTemplate;

	private static AssetSearchQueryBuilder asqb = new AssetSearchQueryBuilder();

	private static final Logger logger = Logger.getLogger(AssetSearchServiceImpl.class);

	public HibernateTemplate getHibernateTemplate() {
		return hibernateTemplate;
	}

	/**
	 * The setter methods uses setter injection to configure the hibernate
	 * template instance
	 * 
	 * @param hibernateTemplate
	 *            org.springframework.orm.hibernate5.HibernateTemplate
	 */
	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}

	private List<Long> executeQuery(final String queryStr) {
		final List<Long> ids = new ArrayList<Long>();
		Work work = new Work() {

			public void execute(Connection conn) throws SQLException {
				PreparedStatement statement = conn.prepareStatement(queryStr);
				ResultSet results = statement.executeQuery();
				while (results.next()) {
					ids.add(results.getLong(1));
				}
			}
		};
		doWork(work);
		return ids;
	}

	private void doWork(Work work) {
		Session session = hibernateTemplate.getSessionFactory().openSession();
		try {
			session.doWork(work);
		} catch (RuntimeException e) {
			try {
				session.cancelQuery();
			} catch (Exception e1) {
			}
			throw e;
		}
		session.close();
	}

	@Transactional(propagation = Propagation.REQUIRES_NEW, readOnly = true)
	public List<Document> search(ExpNode condition, boolean onlyOriginals) {
		String query = asqb.buildQueryForFullDoc(condition, onlyOriginals);

		logger.debug(query);

		org.hibernate.Session session = hibernateTemplate.getSessionFactory()
		.getCurrentSession();

		return DocumentDAOHelper.getDocuments(session, query);
	}

	public Collection<Long> searchForDocId(ExpNode condition,boolean onlyOriginals) {
		String query = asqb.buildQuery(condition, onlyOriginals,null);
		logger.debug(query);
		return executeQuery(query);
	}

	public Collection<Long> searchForDocId(ExpNode condition,boolean onlyOriginals, ExpNode generalConditions) {
		String query = asqb.buildQuery(condition, onlyOriginals,generalConditions);
		logger.debug(query);
		return executeQuery(query);
	}	
	
	@Transactional
	public List<String> getFieldValuesFromForRevision(String path, Long documentId) {
		return getFieldValuesHelper(path, documentId, "mdm_metadata_revision");
	}

	@Transactional
	public List<String> getFieldValues(String fieldXpath, Long documentId) {
		return getFieldValuesHelper(fieldXpath, documentId, "mdm_metadata");
	}
	
	private List<String> getFieldValuesHelper(String path, Long documentId, String tableName) {
		StringBuffer query = new StringBuffer("select value from ");
		query.append(tableName);
		query.append(" mdm,	xmltable('for $i in /");
		query.append(path.replace("'", "''"));
		query.append(" \r\nreturn <ROW><value>{$i}</value></ROW>'");
		query.append("passing sys_nc_rowinfo$ ");
		query.append("columns value varchar(2000) path '/ROW/value')  xtab ");
		query.append("where xmlexists('$p/ECMFSpec[@documentId = ");
		query.append(documentId);
		query.append(" ]' passing sys_nc_rowinfo$ as \"p\")");

		final String queryStr = query.toString();
		
		logger.debug(queryStr);
		final List<String> results = new ArrayList<String>();
		Work work = new Work()
		{
			public void execute(Connection conn)throws SQLException
			{
				PreparedStatement statement = conn.prepareStatement(queryStr);
				ResultSet resultSet = statement.executeQuery();
				while (resultSet.next()) {
					results.add(resultSet.getString(1));
				}
			}
		};

		doWork(work);

		return results;
		
	}
}
