package com.sysavio.metadatamanager.search.postgresql;

import static com.sysavio.metadatamanager.search.postgresql.PgAssetSearchQueryBuilder.xmlTable;

import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.search.AssetSearchQueryBuilder;
import com.sysavio.metadatamanager.search.ConditionBuilder;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.util.CustomFieldXPathConverter;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

/**
 * The PostgreSQL form of a metadata condition of the title search: the metadata document is the
 * xml column document of mdm_metadata (alias mdm unless another is given). A condition holds when a value of the field
 * (read as text through xmltable) compares as asked; the field's data type (DatatypeMapping)
 * decides whether it compares as text, number, date, time or boolean. Dates compare by day, as the
 * Oracle builder does. Each value is checked to be of its type and, like the xpaths, is a parameter
 * (?) of the condition: the values of the conditions built on a thread wait, in the order of their ?,
 * until prepareStatement binds them to the statement that holds the conditions.
 */
public class PgConditionBuilder extends ConditionBuilder {

	private static final String UNPARSABLE_FIELD = "/UnparsableFields/UnparsableField";

	private static final ThreadLocal<List<Object>> PARAMETERS = ThreadLocal.withInitial(ArrayList::new);

	private final SearchSchemaHelper schemaHelper;

	private final String dataType;

	private final String alias;

	private final List<Object> parameters = new ArrayList<Object>();

	public PgConditionBuilder(Predicate predicate, SearchSchemaHelper schemaHelper) {
		this(predicate, schemaHelper, "mdm");
	}

	public PgConditionBuilder(Predicate predicate, SearchSchemaHelper schemaHelper, String alias) {
		super(predicate);
		this.schemaHelper = schemaHelper;
		this.alias = alias;
		String type = DataTypeMappingReader.getInstance().determineDataType(predicate.getFieldLeft());
		this.dataType = type == null ? "string" : type;
	}

	public String getCondition() {
		parameters.clear();
		String condition = getPlainCondition();
		PARAMETERS.get().addAll(parameters);
		return Boolean.TRUE.equals(predicate.getNot()) ? "not (" + condition + ")" : condition;
	}

	/**
	 * Prepares the SQL that holds the conditions built on this thread since the last call, and binds
	 * their values; values left by a query that was built on this thread and never run come first
	 * and are dropped.
	 */
	public static PreparedStatement prepareStatement(Connection connection, String sql) throws SQLException {
		List<Object> values = PARAMETERS.get();
		PARAMETERS.remove();
		PreparedStatement statement = connection.prepareStatement(sql);
		if (!values.isEmpty()) {
			int count = statement.getParameterMetaData().getParameterCount();
			values = values.subList(Math.max(0, values.size() - count), values.size());
		}
		for (int i = 0; i < values.size(); i++) {
			statement.setObject(i + 1, values.get(i));
		}
		return statement;
	}

	private String getPlainCondition() {
		LogicalOperator operator = predicate.getOperator();
		if (operator == LogicalOperator.CONTAINSUNPARSABLE) {
			return unparsable();
		} else if (operator == LogicalOperator.DOESNOTCONTAINUNPARSABLE) {
			return "not " + unparsable();
		}
		switch (predicate.getSearchComplientOperator()) {
		case EQUAL:
			return anyValue("=", 1);
		case NOTEQUAL:
			return anyValue("<>", 1);
		case LESSTHAN:
			return anyValue("<", 1);
		case GREATERTHAN:
			return anyValue(">", 1);
		case LESSTHANEQUAL:
			return anyValue("<=", 1);
		case GREATERTHANEQUAL:
			return anyValue(">=", 1);
		case IN:
			return anyValue("=", getValues().size());
		case NOTIN:
			return "not " + anyValue("=", getValues().size());
		case BETWEEN:
			return exists(value() + " between " + rhs(0) + " and " + rhs(1));
		case ISNULL:
			return "not " + present();
		case ISEMPTY:
			return "not " + exists("x.v <> ''");
		case ISNOTNULL:
			return present();
		case ISNOTEMPTY:
			return exists("x.v <> ''");
		case CONTAINS:
			return exists("strpos(" + text() + ", " + textRhs(0) + ") > 0");
		case DOESNOTCONTAIN:
			return "not " + exists("strpos(" + text() + ", " + textRhs(0) + ") > 0");
		case STARTSWITH:
			return exists("starts_with(" + text() + ", " + textRhs(0) + ")");
		case DOESNOTSTARTWITH:
			return "not " + exists("starts_with(" + text() + ", " + textRhs(0) + ")");
		case ENDSWITH:
			return exists("right(" + text() + ", length(" + textRhs(0) + ")) = " + textRhs(0));
		case DOESNOTENDWITH:
			return "not " + exists("right(" + text() + ", length(" + textRhs(0) + ")) = " + textRhs(0));
		case EQUALTOTODAY:
			return exists(value() + " = current_date");
		case NOTEQUALTOTODAY:
			return exists(value() + " <> current_date");
		case LESSTHANTODAY:
			return exists(value() + " < " + today());
		case NOTLESSTHANTODAY:
			return exists(value() + " >= " + today());
		case GREATERTHANTODAY:
			return exists(value() + " > " + today());
		case NOTGREATERTHANTODAY:
			return exists(value() + " <= " + today());
		default:
			throw new RuntimeException("Encountered the unsupported operator " + predicate.getOperator());
		}
	}

	/**
	 * Some value of the field compares to one of the first count values.
	 */
	private String anyValue(String operator, int count) {
		List<String> tests = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			tests.add(value() + " " + operator + " " + rhs(i));
		}
		return tests.isEmpty() ? "false" : exists(String.join(" or ", tests));
	}

	/**
	 * A value of the field meets the test, which is the whole test of the condition: its values are
	 * all the parameters so far, so the xpath, written before them, goes first.
	 */
	private String exists(String test) {
		parameters.add(0, getPath());
		return "exists (select 1 from " + xmlTable("?", alias) + " where " + test + ")";
	}

	private String present() {
		return "xmlexists(" + parameter(getPath()) + " passing by ref " + alias + ".document)";
	}

	private String parameter(Object value) {
		parameters.add(value);
		return "?";
	}

	/**
	 * An unparsable value kept for the field (or, with no field, for any field of the asset type or
	 * of its child asset types).
	 */
	private String unparsable() {
		String field = predicate.getFieldLeft();
		List<String> assetTypes = new ArrayList<String>();
		assetTypes.add(predicate.getFieldLeftSectionType());
		if (field.isEmpty()) {
			try {
				assetTypes.addAll(schemaHelper.getChildAssetTypes(predicate.getFieldLeftSectionType()));
			} catch (XPathExpressionException e) {
				throw new RuntimeException(e);
			}
		}
		List<String> tests = new ArrayList<String>();
		for (String assetType : assetTypes) {
			String path = parameter(AssetSearchQueryBuilder.getEcmfComplientSectionType(assetType, true) + UNPARSABLE_FIELD);
			tests.add(field.isEmpty() ? "xmlexists(" + path + " passing by ref " + alias + ".document)"
					: "exists (select 1 from xmltable(" + path + " passing " + alias + ".document columns xpath text path '@xpath') u"
							+ " where starts_with(u.xpath, " + parameter(field) + "))");
		}
		return "(" + String.join(" or ", tests) + ")";
	}

	/**
	 * The field's xpath in the document, for example /ECMFSpec/Package/Title/Fields/TitleBrief.
	 */
	private String getPath() {
		String field = isCustomField() ? CustomFieldXPathConverter.getActualXpath(predicate.getFieldLeft()) : predicate.getFieldLeft();
		return AssetSearchQueryBuilder.getEcmfComplientSectionType(predicate.getFieldLeftSectionType(), true)
				+ (field.isEmpty() || field.startsWith("/") ? "" : "/") + field;
	}

	private String text() {
		return predicate.getIgnoreCase() ? "upper(x.v)" : "x.v";
	}

	private String textRhs(int index) {
		String value = getValues().get(index);
		return parameter(predicate.getIgnoreCase() ? value.toUpperCase() : value);
	}

	/**
	 * The field value as its data type; a value that is not of the type gives null.
	 */
	private String value() {
		if (isNumber()) {
			return "(case when x.v ~ '^\\s*-?[0-9]+(\\.[0-9]+)?\\s*$' then cast(x.v as numeric) end)";
		} else if ("date".equals(dataType)) {
			return "(case when x.v ~ '^[0-9]{4}-[0-9]{2}-[0-9]{2}' then cast(left(x.v, 10) as date) end)";
		} else if ("time".equals(dataType)) {
			return "(case when x.v ~ '^[0-9]{2}:[0-9]{2}:[0-9]{2}' then cast(left(x.v, 8) as time) end)";
		}
		return text();
	}

	/**
	 * A value to compare with, as a parameter of the field's data type.
	 *
	 * @throws NumberFormatException or DateTimeParseException when the value is not of the type
	 */
	private String rhs(int index) {
		String value = getValues().get(index).trim();
		if (isNumber()) {
			return parameter(new BigDecimal(value));
		} else if ("date".equals(dataType)) {
			return parameter(Date.valueOf(LocalDate.parse(value.substring(0, Math.min(10, value.length())))));
		} else if ("time".equals(dataType)) {
			return parameter(Time.valueOf(LocalTime.parse(value.substring(0, Math.min(8, value.length())))));
		} else if ("boolean".equals(dataType)) {
			return parameter(Boolean.toString(Boolean.parseBoolean(value)));
		}
		return textRhs(index);
	}

	/**
	 * Today moved by the day count of the first value, for example -3 gives three days ago.
	 */
	private String today() {
		return "(current_date + " + parameter(Integer.valueOf(getValues().get(0).trim())) + ")";
	}

	private boolean isNumber() {
		return "integer".equals(dataType) || "float".equals(dataType);
	}
}
