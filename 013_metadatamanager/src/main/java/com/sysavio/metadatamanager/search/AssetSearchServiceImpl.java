/*
 * Runs asset searches over the mdm_metadata table and writes Oracle or PostgreSQL SQL depending on
 * the session factory's database type, which is checked on every call. Search conditions arrive as
 * ExpNode trees. Each ExpValue leaf becomes SQL through ConditionBuilderFactory, and each ExpList
 * has its children joined by its SQL operator inside parentheses. Queries for ids and field values
 * run through doWork in a newly opened Session that is closed afterwards. Full-document search
 * uses the current transactional session instead. PostgreSQL id queries are prepared by
 * PgConditionBuilder.prepareStatement, while Oracle text is prepared as it stands.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.DocumentDAOHelper;
import com.sysavio.metadatamanager.search.postgresql.PgAssetSearchQueryBuilder;
import com.sysavio.metadatamanager.search.postgresql.PgConditionBuilder;
import com.sysavio.metadatamanager.util.DBTypeEnum;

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

	/**
	 * Static, so every instance shares one builder for the Oracle query text.
	 */
	private static AssetSearchQueryBuilder asqb = new AssetSearchQueryBuilder();

	private static final Logger logger = Logger.getLogger(AssetSearchServiceImpl.class);

	/**
	 * Created lazily by getConditionBuilderFactory, which is the only place in this class that
	 * assigns it.
	 */
	private ConditionBuilderFactory conditionBuilderFactory;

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

	/**
	 * Collects column 1 of each row as a long, in the order the database returns the rows. The
	 * statement runs in doWork's own session, not in the current one.
	 */
	private List<Long> executeQuery(final String queryStr) {
		final List<Long> ids = new ArrayList<Long>();
		Work work = new Work() {

			public void execute(Connection conn) throws SQLException {
				// Oracle text already carries its values inline, so plain prepareStatement is
				// enough. PostgreSQL text goes through PgConditionBuilder.prepareStatement.
				try (PreparedStatement statement = isOracle() ? conn.prepareStatement(queryStr)
						: PgConditionBuilder.prepareStatement(conn, queryStr);
						ResultSet results = statement.executeQuery()) {
					while (results.next()) {
						ids.add(results.getLong(1));
					}
				}
			}
		};
		doWork(work);
		return ids;
	}

	private void doWork(Work work) {
		// A new session is opened on each call, and the finally block closes it whether the work
		// succeeds or fails.
		Session session = hibernateTemplate.getSessionFactory().openSession();
		try {
			session.doWork(work);
		} catch (RuntimeException e) {
			try {
				// Tries to stop the running statement. Any failure here is swallowed so that the
				// original RuntimeException is the one rethrown.
				session.cancelQuery();
			} catch (Exception e1) {
			}
			throw e;
		} finally {
			session.close();
		}
	}

	/**
	 * REQUIRES_NEW with readOnly gives the call its own read-only transaction, so
	 * getCurrentSession below finds a session bound to it. On PostgreSQL the selected column is
	 * the XML document serialized to text.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW, readOnly = true)
	public List<Document> search(ExpNode condition, boolean onlyOriginals) {
		String query = isOracle() ? asqb.buildQueryForFullDoc(condition, onlyOriginals)
				: getPgQuery("xmlserialize(DOCUMENT mdm.document AS text)", condition, onlyOriginals, null);

		logger.debug(query);

		org.hibernate.Session session = hibernateTemplate.getSessionFactory()
		.getCurrentSession();

		return DocumentDAOHelper.getDocuments(session, query);
	}

	/**
	 * Same as the three-argument form with no general conditions.
	 */
	public Collection<Long> searchForDocId(ExpNode condition,boolean onlyOriginals) {
		String query = isOracle() ? asqb.buildQuery(condition, onlyOriginals,null)
				: getPgQuery("mdm.document_id", condition, onlyOriginals, null);
		logger.debug(query);
		return executeQuery(query);
	}

	public Collection<Long> searchForDocId(ExpNode condition,boolean onlyOriginals, ExpNode generalConditions) {
		String query = isOracle() ? asqb.buildQuery(condition, onlyOriginals,generalConditions)
				: getPgQuery("mdm.document_id", condition, onlyOriginals, generalConditions);
		logger.debug(query);
		return executeQuery(query);
	}	
	
	@Transactional
	public List<String> getFieldValuesFromForRevision(String path, Long documentId) {
		// Reads from the revision table, so values can come from every stored revision of the
		// document.
		return getFieldValuesHelper(path, documentId, "mdm_metadata_revision");
	}

	@Transactional
	public List<String> getFieldValues(String fieldXpath, Long documentId) {
		return getFieldValuesHelper(fieldXpath, documentId, "mdm_metadata");
	}
	
	private List<String> getFieldValuesHelper(String path, Long documentId, String tableName) {
		// On PostgreSQL the path is bound as a parameter with "/" prefixed, so "Fields/Title"
		// becomes "/Fields/Title". xmltable yields one row per matching node in each row with that
		// document_id.
		if (!isOracle()) {
			// the values of the nodes of the path in the documents (of every revision) with the id
			return queryValues("select x.v from " + tableName
					+ " mdm, xmltable(? passing mdm.document columns v text path '.') x where mdm.document_id = ?", "/" + path, documentId);
		}
		StringBuffer query = new StringBuffer("select value from ");
		query.append(tableName);
		query.append(" mdm,	xmltable('for $i in /");
		// Single quotes are doubled because the path sits inside the SQL string literal of the
		// XQuery. The documentId is appended as a number.
		query.append(path.replace("'", "''"));
		query.append(" \r\nreturn <ROW><value>{$i}</value></ROW>'");
		query.append("passing sys_nc_rowinfo$ ");
		query.append("columns value varchar(2000) path '/ROW/value')  xtab ");
		// Keeps only rows whose root ECMFSpec documentId attribute equals the requested id.
		query.append("where xmlexists('$p/ECMFSpec[@documentId = ");
		query.append(documentId);
		query.append(" ]' passing sys_nc_rowinfo$ as \"p\")");

		return queryValues(query.toString());
	}

	/**
	 * Parameters are bound in order to positions 1, 2 and so on. The Oracle path passes none.
	 */
	private List<String> queryValues(final String queryStr, final Object... parameters) {
		logger.debug(queryStr);
		final List<String> results = new ArrayList<String>();
		Work work = new Work()
		{
			public void execute(Connection conn)throws SQLException
			{
				try (PreparedStatement statement = conn.prepareStatement(queryStr)) {
					for (int i = 0; i < parameters.length; i++) {
						statement.setObject(i + 1, parameters[i]);
					}
					try (ResultSet resultSet = statement.executeQuery()) {
						while (resultSet.next()) {
							results.add(resultSet.getString(1));
						}
					}
				}
			}
		};

		doWork(work);

		return results;
		
	}

	/**
	 * Builds "select S.document_id from (select <id> as document_id from mdm_metadata mdm where
	 * <originals>[ and <criteria>]) S". With a sort field it adds a left join of the sort subquery
	 * aliased O on document_id, then "order by O.sort_value" followed by the order's SQL. The left
	 * join keeps documents that have no sort value.
	 */
	public String getQuery(String searchAlias, String sortAlias, SearchInfo info, SortField sortField) {
		StringBuilder query = new StringBuilder("select ").append(searchAlias).append(".document_id from (select ")
				.append(getDocumentId()).append(" as document_id from mdm_metadata mdm where ")
				.append(getDefaultAssetConditions("mdm"));
		// A null info or one without fields leaves only the originals condition.
		if (info != null && !info.getFields().isEmpty()) {
			query.append(" and ").append(getCondition(info.toCriteria()));
		}
		query.append(") ").append(searchAlias);
		if (sortField != null) {
			query.append(" left join (").append(getQuery(sortField)).append(") ").append(sortAlias);
			query.append(" on ").append(sortAlias).append(".document_id = ").append(searchAlias).append(".document_id");
			query.append(" order by ").append(sortAlias).append(".sort_value ").append(sortField.getOrder().getSql());
		}
		return query.toString();
	}

	/**
	 * Both builders share the Oracle builder's type. getExtractValue supplies the expression that
	 * reads the sort field's value from each row.
	 */
	public String getQuery(SortField sortField) {
		com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder builder = isOracle()
				? new com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder()
				: new PgAssetSearchQueryBuilder();
		return "select " + getDocumentId() + " as document_id, "
				+ builder.getExtractValue(sortField.getAssetType(), sortField.getTtvxpath())
				+ " as sort_value from mdm_metadata mdm";
	}

	/**
	 * Originals are documents whose ECMFSpec has no originalDocumentId attribute. The alias is
	 * used only on PostgreSQL.
	 */
	public String getDefaultAssetConditions(String alias) {
		if (isOracle()) {
			return asqb.getOnlyOriginals();
		}
		Predicate original = new Predicate("/@originalDocumentId", "ECMFSpec", FieldType.ASSET,
				com.ericsson.cms.criteria.LogicalOperator.ISNULL, false);
		return new PgConditionBuilder(original, null, alias).getCondition();
	}

	/**
	 * The PostgreSQL form of the asset search (AssetSearchQueryBuilder.buildQuery and
	 * buildQueryForFullDoc): the column of the documents of mdm_metadata that meet the condition,
	 * the general conditions and, with onlyOriginals, are no copies. Each predicate is a condition of
	 * PgConditionBuilder on its own asset type; the values are bound by PgConditionBuilder.prepareStatement.
	 */
	private String getPgQuery(String column, ExpNode condition, boolean onlyOriginals, ExpNode generalConditions) {
		List<String> conditions = new ArrayList<String>();
		if (condition != null) {
			conditions.add(getCondition(condition));
		}
		// A single value or a non-empty list is added. An empty list is skipped because
		// getCondition would turn it into "()".
		if (null != generalConditions && ((generalConditions instanceof ExpValue) || !((ExpList) generalConditions).isEmpty())) {
			conditions.add(getCondition(generalConditions));
		}
		if (onlyOriginals) {
			conditions.add(getDefaultAssetConditions("mdm"));
		}
		// Example: a condition C with onlyOriginals gives "select mdm.document_id from
		// mdm_metadata mdm where C and <originals>". With no conditions there is no where clause.
		return "select " + column + " from mdm_metadata mdm" + (conditions.isEmpty() ? "" : " where " + String.join(" and ", conditions));
	}

	private String getCondition(ExpNode condition) {
		// A leaf is converted for the database type chosen at the moment of the call.
		if (condition instanceof ExpValue) {
			return getConditionBuilderFactory().getCondition(isOracle() ? DBTypeEnum.ORACLE : DBTypeEnum.POSTGRESQL,
					((ExpValue) condition).getPredicate());
		}
		List<String> conditions = new ArrayList<String>();
		for (ExpNode node : ((ExpList) condition).getNodes()) {
			conditions.add(getCondition(node));
		}
		// Two leaves a and b are joined by the list's SQL operator text and wrapped, giving
		// "(a<op>b)". An empty list gives "()".
		return "(" + String.join(((ExpList) condition).getSqlOperator(), conditions) + ")";
	}

	/**
	 * Synchronized so that concurrent first callers all get the same factory.
	 */
	private synchronized ConditionBuilderFactory getConditionBuilderFactory() {
		if (conditionBuilderFactory == null) {
			conditionBuilderFactory = new ConditionBuilderFactory();
			conditionBuilderFactory.setSearchSchemaHelper(new SearchSchemaHelper());
		}
		return conditionBuilderFactory;
	}

	private boolean isOracle() {
		return DBTypeEnum.of(hibernateTemplate.getSessionFactory()) == DBTypeEnum.ORACLE;
	}

	private String getDocumentId() {
		// Oracle reads the documentId attribute from the XML row, while PostgreSQL uses the
		// document_id column.
		return isOracle() ? "extractvalue(sys_nc_rowinfo$, '/ECMFSpec/@documentId')" : "mdm.document_id";
	}
}
