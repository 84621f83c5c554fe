/*
 * Runs SQL built by the title search's builders against one stored copy of the sample package on
 * the live database. storeDocument() replaces the row for DOCUMENT_ID before each test. Each query
 * ends in a document_id placeholder, which queryOne() binds to that id, so rows from other runs
 * never count. One test wires the factories by hand and runs single conditions; the other takes
 * the full query from the assetSearch bean and wraps it.
 */
package com.sysavio.metadatamanager.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.MetadataManagerStart;
import com.sysavio.metadatamanager.search.postgresql.PgConditionBuilder;
import com.sysavio.metadatamanager.util.DBTypeEnum;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * The title search's metadata SQL on PostgreSQL, set up as TitleSearchService.start does (schema
 * helper, condition builder factory, query builder factory on the session factory), run over a
 * stored metadata document. Needs the PostgreSQL database cms (skipped when it does not answer).
 */
public class TitleSearchPostgresTest {

	/**
	 * A fixed id, so each test can delete and reinsert the same row; the insert and every query
	 * use it.
	 */
	private static final long DOCUMENT_ID = 913001L;

	private ApplicationContext context;

	@Before
	public void storeDocument() throws Exception {
		Assume.assumeTrue("PostgreSQL database cms not reachable", MetadataManagerStart.databaseIsUp());
		context = MetadataManagerStart.start();
		// The schema script runs first, so the table exists before the delete.
		try (Connection connection = MetadataManagerStart.schemaConnection()) {
			PreparedStatement delete = connection.prepareStatement("delete from mdm_metadata where document_id = ?");
			delete.setLong(1, DOCUMENT_ID);
			delete.executeUpdate();
			// There is no column list, so the id and the parsed XML fill the table's first two
			// columns in order.
			PreparedStatement insert = connection.prepareStatement("insert into mdm_metadata values (?, xmlparse(document ?))");
			insert.setLong(1, DOCUMENT_ID);
			insert.setString(2, MetadataManagerStart.PACKAGE);
			insert.executeUpdate();
		}
	}

	@Test
	public void titleConditionAndColumnRunOnPostgres() throws Exception {
		// Wired in the order the factories need: the helper goes into the condition factory, then
		// both factories and the session factory go into the query factory. init() comes only
		// after all the setters.
		SearchSchemaHelper schemaHelper = new SearchSchemaHelper();
		ConditionBuilderFactory conditionBuilderFactory = new ConditionBuilderFactory();
		conditionBuilderFactory.setSearchSchemaHelper(schemaHelper);
		QueryBuilderFactory queryBuilderFactory = new QueryBuilderFactory();
		queryBuilderFactory.setCondidtionBuilderFactory(conditionBuilderFactory);
		queryBuilderFactory.setSchemaHelper(schemaHelper);
		queryBuilderFactory.setSessionFactory(context.getBean(SessionFactory.class));
		queryBuilderFactory.init();

		// A column expression that extracts the TitleBrief of the Package/Title asset; it is the
		// only column selected.
		String column = queryBuilderFactory.getAssetSearchQueryBuilder().getExtractValue("Package/Title", "/Fields/TitleBrief");
		// %s takes one condition at a time; queryOne binds the trailing placeholder.
		String sql = "select " + column + " from mdm_metadata mdm where %s and mdm.document_id = ?";
		// STARTSWITH night's, ignoring case. The value, apostrophe included, does not appear in
		// the condition text, and Night Train does not start with it, so no row comes back.
		String condition = conditionBuilderFactory.getCondition(DBTypeEnum.POSTGRESQL,
				predicate("/Fields/TitleBrief", "Package/Title", "night's", com.ericsson.cms.criteria.LogicalOperator.STARTSWITH, true));
		assertFalse(condition, condition.toUpperCase().contains("NIGHT"));
		assertNull(queryOne(String.format(sql, condition)));
		// CONTAINS night, ignoring case, matches Night Train.
		assertEquals("Night Train", queryOne(String.format(sql, conditionBuilderFactory.getCondition(DBTypeEnum.POSTGRESQL,
				predicate("/Fields/TitleBrief", "Package/Title", "night", com.ericsson.cms.criteria.LogicalOperator.CONTAINS, true)))));
		// Year 1999 is greater than 1990, so the row is found.
		assertEquals("Night Train", queryOne(String.format(sql, conditionBuilderFactory.getCondition(DBTypeEnum.POSTGRESQL,
				predicate("/Fields/Year", "Package/Title", "1990", com.ericsson.cms.criteria.LogicalOperator.GREATERTHAN, false)))));
		// Year 1999 is not greater than 2000, so no row comes back.
		assertNull(queryOne(String.format(sql, conditionBuilderFactory.getCondition(DBTypeEnum.POSTGRESQL,
				predicate("/Fields/Year", "Package/Title", "2000", com.ericsson.cms.criteria.LogicalOperator.GREATERTHAN, false)))));
	}

	@Test
	public void assetSearchQueryFindsTheDocument() throws Exception {
		AssetSearchService service = (AssetSearchService) context.getBean("assetSearch");
		SearchInfo info = new SearchInfo();
		// The unqualified LogicalOperator here is this package's own type; the fully qualified one
		// used in predicate() belongs to the criteria library.
		MetadataValueFieldInfo title = new MetadataValueFieldInfo("/Fields/TitleBrief", LogicalOperator.EQUAL, "Night Train");
		title.setAssetType("Package/Title");
		// IN with studio-b and studio-a matches the sample's studio-a.
		ListFieldInfo provider = new ListFieldInfo("/Fields/ProviderId", Arrays.asList("studio-b", "studio-a"),
				LogicalOperator.IN, "Package");
		info.setFields(Arrays.asList(title, provider));
		SortField sort = new SortField();
		sort.setAssetType("Package/Title");
		sort.setTtvxpath("/Fields/Year");
		// The built query is wrapped as a subquery and narrowed to DOCUMENT_ID, so other documents
		// in the table do not decide the outcome.
		String select = "select document_id from (%s) q where document_id = ?";
		assertEquals(String.valueOf(DOCUMENT_ID),
				queryOne(String.format(select, service.getQuery("searchResults", "sortResults", info, sort))));

		// With only studio-b in the list, the stored package no longer qualifies, so no row comes
		// back.
		provider = new ListFieldInfo("/Fields/ProviderId", Arrays.asList("studio-b"), LogicalOperator.IN, "Package");
		info.setFields(Arrays.asList(title, provider));
		assertNull(queryOne(String.format(select, service.getQuery("searchResults", "sortResults", info, sort))));
	}

	private static PredicateRightValue predicate(String field, String assetType, String value,
			com.ericsson.cms.criteria.LogicalOperator operator, boolean ignoreCase) {
		// Every predicate here is an asset field with a single value.
		return new PredicateRightValue(field, assetType, FieldType.ASSET, Collections.singletonList(value), operator, ignoreCase);
	}

	private String queryOne(String sql) throws Exception {
		try (Connection connection = context.getBean(DataSource.class).getConnection()) {
			// The condition builder's own prepareStatement makes the statement, not the
			// connection.
			PreparedStatement statement = PgConditionBuilder.prepareStatement(connection, sql);
			// The document id is the last placeholder in each query built here, so binding it at
			// the parameter count reaches it whatever comes before.
			statement.setLong(statement.getParameterMetaData().getParameterCount(), DOCUMENT_ID);
			ResultSet results = statement.executeQuery();
			// Only the first column of the first row is read; null means that no row matched.
			return results.next() ? results.getString(1) : null;
		}
	}
}
