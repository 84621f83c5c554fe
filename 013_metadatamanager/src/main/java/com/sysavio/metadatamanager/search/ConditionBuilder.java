/*
 * Turns one search Predicate into Oracle SQL condition text over XML rows, mostly as xmlexists
 * with $p bound to sys_nc_rowinfo$, plus Oracle Text HASPATH tests and XMLQUERY casts. The static
 * getCondition picks a subclass from the field's data type in DataTypeMappingReader, then
 * dispatches on the predicate's operator to one protected method. The base class itself builds
 * only the empty, not-empty and unparsable-field conditions, and every other operator throws
 * unless a subclass overrides it. Helpers split the field path into section start, path minus tail
 * and tail, and custom fields are matched through a name test on the CustomField element. Path
 * parts and values are quote-escaped before being embedded in SQL string literals.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.util.CustomFieldXPathConverter;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.util.List;

import javax.xml.xpath.XPathExpressionException;

public class ConditionBuilder {

	/**
	 * Opens an Oracle Text HASPATH query. Callers append the path and then close with ")')" and a
	 * comparison.
	 */
	private static final String CONTAINS_HASPATH = "contains(mdm.OBJECT_VALUE, 'HASPATH(";

	public static final String CUSTOM_FIELD = "/Fields/CustomFields/CustomField";
	/**
	 * Prefix of a custom field path. The text between it and the first "]" is taken as the field's
	 * name.
	 */
	public static final String CUSTOM_FIELD_CHECK = CUSTOM_FIELD + "[@name=";
	
	/**
	 * Used only when an unparsable check has an empty field, to list the section's child asset
	 * types.
	 */
	private SearchSchemaHelper ssh = new SearchSchemaHelper();
	
	protected static final String XML_EXISTS_START = "xmlexists('$p";
	protected static final String XM_EXTRACT_START = "extract(mdm.OBJECT_VALUE, '";
	/**
	 * Closes the XQuery literal and binds $p to the row's XML object.
	 */
	protected static final String XML_EXISTS_END = "' passing sys_nc_rowinfo$ as \"p\")";
	protected static final String UNPARSABLE_PATH = "/UnparsableFields/UnparsableField";
	protected static final String UNPARSABLE_ATTRIBUTE = "@xpath";
	protected static final String XMLQUERY_FOR_CUSTOM_FIELD = "xmlcast(XMLQUERY('" ;	
	/**
	 * Completes the xmlcast(XMLQUERY(...) text. The closing parenthesis of xmlcast is added by the
	 * caller.
	 */
	protected static final String RETURNING_CONTENT_AS_OBJECT = " PASSING MDM.OBJECT_VALUE AS \"p\" RETURNING CONTENT) as varchar2(4000) ";

	protected Predicate predicate;

	protected ConditionBuilder(Predicate predicate) {
		this.predicate = predicate;
	}
	
	protected boolean isCustomField() {
		return predicate.getFieldLeft().startsWith(CUSTOM_FIELD_CHECK);
	}
	
	// returns a string of the format @name="someCustomFieldName"
	protected String getCustFieldName() {
		if(isCustomField()){
			String field = predicate.getFieldLeft();
			// Example: "/Fields/CustomFields/CustomField[@name=Color]/Value" gives @name="Color",
			// with any single quote in the name doubled.
			return "@name=\"" + escapeSqlQuotes(field.substring(CUSTOM_FIELD_CHECK.length(), field.indexOf("]"))) + "\"";
		}
		return "";
	}
	
	protected String getCustomFieldXpath(){
		// Custom field conditions are anchored at the CustomField element, and the name test then
		// goes inside its predicate.
		return getXpathStart() + CUSTOM_FIELD;
	}
	
	// the custom field name criteria, to be followed by the value condition
	protected String getCustomCriteria(){
		return getCustFieldName() + " and ";
	}

	/**
	 * The index must be below getRhsValueCount, since List.get rejects indexes out of range.
	 */
	protected String getRhsValue(int index) {
		PredicateRightValue prv = (PredicateRightValue) predicate;
		return encodeValue(prv.getValue().get(index));
	}

	protected int getRhsValueCount() {
		PredicateRightValue prv = (PredicateRightValue) predicate;
		return prv.getValue().size();
	}

	/**
	 * Encode single ' to '' since oracle expects it to be escaped.
	 * 
	 * @param value
	 * @return
	 */
	public static String encodeValue(String value) {
		// Example: Tom's & "x" becomes Tom''s &amp; ""x"". Single quotes are doubled for the SQL
		// literal, & is escaped for XML, and double quotes are doubled as inside a double-quoted
		// XQuery string. A null value throws here.
		StringBuffer sb = new StringBuffer();
		for (char c : value.toCharArray()) {
			if (c == '\'') {
				sb.append("''");
			} else if (c == '&') {
				sb.append("&amp;");
			} else if (c == '"') {
				sb.append("\"\"");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Double single quotes so the text can be embedded in an oracle string
	 * literal.
	 */
	private static String escapeSqlQuotes(String value) {
		// Null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	protected List<String> getValues() {
		PredicateRightValue prv = (PredicateRightValue) predicate;
		return prv.getValue();
	}

	/**
	 * Section start plus the field, with "/" inserted when the field lacks one. For example, field
	 * "Title" gives "<start>/Title", and an empty field gives just the start. Custom fields are
	 * first converted by CustomFieldXPathConverter.
	 */
	protected String getFullXpath() {
		StringBuffer sb = new StringBuffer(getXpathStart());
		String fieldLeft = predicate.getFieldLeft();
		if(isCustomField()){
			fieldLeft = CustomFieldXPathConverter.getActualXpath(fieldLeft);
		}
		if (!fieldLeft.startsWith("/") && !fieldLeft.isEmpty()) {
			sb.append("/");
		}
		sb.append(escapeSqlQuotes(fieldLeft));

		return sb.toString();
	}

	protected String getDollarPXpath() {
		return "$p" + getFullXpath();
	}

	protected String getXpathStart() {
		return escapeSqlQuotes(AssetSearchQueryBuilder.getEcmfComplientSectionType(predicate.getFieldLeftSectionType(), true));
	}

	/**
	 * Pull off the last part of the path, i.e. /some/path/last becomes
	 * /some/path, prefixed with the section path. For a single-level
	 * wildcard field, /* is appended to the section path.
	 * 
	 * @return
	 */
	protected String getXpathMinusTail() {
		StringBuffer sb = new StringBuffer(getXpathStart());
		String fieldLeft = predicate.getFieldLeft();
		int stopIndex = fieldLeft.lastIndexOf("/");
		sb.append(escapeSqlQuotes(fieldLeft.substring(0, stopIndex)));
		if (stopIndex == 0 && predicate.fieldLeftIsWildCard()) {
			sb.append("/*");
		}
		return sb.toString();
	}

	/**
	 * Retrieve the last part of the path. ie /some/path/gold returns gold
	 * 
	 * @return
	 */
	protected String getXpathTail() {
		String fieldLeft = predicate.getFieldLeft();
		if(isCustomField()){
			fieldLeft = CustomFieldXPathConverter.getActualXpath(fieldLeft);
		}
		// With no "/" in the field, lastIndexOf returns -1, so the whole field is the tail.
		int startIndex = fieldLeft.lastIndexOf("/") + 1;
		return escapeSqlQuotes(fieldLeft.substring(startIndex));
	}
	
	/**
	 * Root ECMFSpec attributes use not(xmlexists), custom fields use an XMLQUERY null test, and
	 * other fields use HASPATH equal to 0.
	 */
	protected String isEmpty(){
		StringBuilder condition = new StringBuilder();
		if(predicate.getFieldLeftSectionType().endsWith("ECMFSpec") && 
				predicate.getFieldLeft().startsWith("/@")){
			condition.append("not(");
			condition.append(XML_EXISTS_START);
			condition.append(getFullXpath());		
			condition.append(XML_EXISTS_END);
			condition.append(")");
		}
		else{			
			if(isCustomField()){							
				condition.append(getCustomFieldXMLQuery());
				condition.append( ") is null ");
			}
			else{				
				condition.append(CONTAINS_HASPATH);
				condition.append(getFullXpath());
				condition.append(")')=0 ");				
			}
		}
		// For /Fields paths a field also counts as empty only if no UnparsableField has an @xpath
		// starting with it, so a field recorded as unparsable is not reported empty.
		if(predicate.getFieldLeft().startsWith("/Fields")){
			condition.insert(0, "(");
			condition.append(" AND  not(");			
			condition.append(XML_EXISTS_START);
			condition.append(getXpathStart());
			condition.append(UNPARSABLE_PATH);
			condition.append("[");
			condition.append("fn:starts-with");
			condition.append("(");
			condition.append(UNPARSABLE_ATTRIBUTE);
			condition.append(", \"");
			condition.append(escapeSqlQuotes(predicate.getFieldLeft()));
			condition.append("\")]");
			condition.append(XML_EXISTS_END);
			condition.append("))");
		}
		return condition.toString();
		
	}
	
	/**
	 * Yields the opening of "xmlcast(XMLQUERY('$p<full path>' PASSING ... as varchar2(4000) ". The
	 * caller closes the xmlcast and adds the null test.
	 */
	private String getCustomFieldXMLQuery(){
		StringBuilder condition = new StringBuilder();
		condition.append(XMLQUERY_FOR_CUSTOM_FIELD);
		condition.append(getDollarPXpath());
		condition.append("'");
		condition.append(RETURNING_CONTENT_AS_OBJECT);
		return condition.toString();
	}

	/**
	 * Mirror of isEmpty. For /Fields paths it uses OR, so an unparsable entry for the field also
	 * counts as present.
	 */
	protected String isNotEmpty() {
		StringBuffer condition = new StringBuffer();
		if (predicate.getFieldLeftSectionType().endsWith("ECMFSpec") && predicate.getFieldLeft().startsWith("/@")) {
			condition.append(XML_EXISTS_START);
			condition.append(getFullXpath());			
			condition.append(XML_EXISTS_END);
		}
		else {
			if(isCustomField()){							
				condition.append(getCustomFieldXMLQuery());
				condition.append( ") is not null ");
			}
			else {								
				condition.append(CONTAINS_HASPATH);
				condition.append(getFullXpath());
				condition.append(")') > 0 ");
			}						
		}
		
		if(predicate.getFieldLeft().startsWith("/Fields")){
			condition.insert(0, "(");
			condition.append(" OR ");			
			condition.append(XML_EXISTS_START);
			condition.append(getXpathStart());
			condition.append(UNPARSABLE_PATH);
			condition.append("[");			
			condition.append("fn:starts-with");
			condition.append("(");
			condition.append(UNPARSABLE_ATTRIBUTE);
			condition.append(", \"");
			condition.append(escapeSqlQuotes(predicate.getFieldLeft()));
			condition.append("\")]");
			condition.append(XML_EXISTS_END);
			condition.append(")");
		}
		return condition.toString();
	}
	
	protected String containsUnparsable(){		
		StringBuffer condition = new StringBuffer();
		condition.append(XML_EXISTS_START);
		condition.append(escapeSqlQuotes(AssetSearchQueryBuilder.getEcmfComplientSectionType(predicate.getFieldLeftSectionType(), true)));		
		condition.append(UNPARSABLE_PATH);
		if(!predicate.getFieldLeft().isEmpty()){
			condition.append("[");
			condition.append("fn:starts-with");
			condition.append("(");
			condition.append(UNPARSABLE_ATTRIBUTE);
			condition.append(", \"");
			condition.append(escapeSqlQuotes(predicate.getFieldLeft()));
			condition.append("\")]");
			condition.append(XML_EXISTS_END);
		}
		else{
			condition.append(XML_EXISTS_END);		
			try {
				List<String> assetPaths = ssh.getChildAssetTypes(predicate.getFieldLeftSectionType());
				for(String assetPath:assetPaths){
					condition.append(" or ");
					condition.append(XML_EXISTS_START);
					condition.append(AssetSearchQueryBuilder.getEcmfComplientSectionType(assetPath, true));		
					condition.append(UNPARSABLE_PATH);
					condition.append(XML_EXISTS_END);	
				}
				if(assetPaths.size() > 0){
					condition.insert(0, "(");
					condition.append(")");
				}				
			} catch (XPathExpressionException e) {				
				throw new RuntimeException(e);
			}			
		}
		return condition.toString();
	}

	/**
	 * Negation of containsUnparsable: every not(...) term is ANDed, so a match requires that no
	 * listed section holds an UnparsableField.
	 */
	protected String notContainsUnparsable(){
		StringBuffer condition = new StringBuffer();
		condition.append("not(");
		condition.append(XML_EXISTS_START);
		condition.append(escapeSqlQuotes(AssetSearchQueryBuilder.getEcmfComplientSectionType(predicate.getFieldLeftSectionType(), true)));		
		condition.append(UNPARSABLE_PATH);
		if(!predicate.getFieldLeft().isEmpty()){
			condition.append("[");
			condition.append("fn:starts-with");
			condition.append("(");
			condition.append(UNPARSABLE_ATTRIBUTE);
			condition.append(", \"");
			condition.append(escapeSqlQuotes(predicate.getFieldLeft()));
			condition.append("\")]");
			condition.append(XML_EXISTS_END);
			condition.append(")");
		}
		else{
			condition.append(XML_EXISTS_END);
			condition.append(")");
			try {
				List<String> assetPaths = ssh.getChildAssetTypes(predicate.getFieldLeftSectionType());
				for(String assetPath:assetPaths){
					condition.append(" and not(");
					condition.append(XML_EXISTS_START);
					condition.append(AssetSearchQueryBuilder.getEcmfComplientSectionType(assetPath, true));		
					condition.append(UNPARSABLE_PATH);
					condition.append(XML_EXISTS_END);
					condition.append(")");				
				}
				if(assetPaths.size() > 0){
					condition.insert(0, "(");
					condition.append(")");
				}				
			} catch (XPathExpressionException e) {				
				throw new RuntimeException(e);
			}			
		}
		return condition.toString();		
	}
	
	/**
	 * Operators not overridden by the data-type subclass fail with a RuntimeException naming the
	 * field path.
	 */
	protected String contains() {
		throw getUnsupportedOp();
	}

	protected String endsWith() {
		throw getUnsupportedOp();
	}

	protected String equal() {
		throw getUnsupportedOp();
	}

	protected String greaterThan() {
		throw getUnsupportedOp();
	}

	protected String greaterThanEqual() {
		throw getUnsupportedOp();
	}

	protected String greaterThanToday() {
		throw getUnsupportedOp();
	}

	protected String in() {
		throw getUnsupportedOp();
	}

	protected String lessThan() {
		throw getUnsupportedOp();
	}

	protected String lessThanEqual() {
		throw getUnsupportedOp();
	}

	protected String lessThanToday() {
		throw getUnsupportedOp();
	}

	protected String notContains() {
		throw getUnsupportedOp();
	}

	protected String notEqual() {
		throw getUnsupportedOp();
	}

	protected String startsWith() {
		throw getUnsupportedOp();
	}
	
	protected String notIn() {
		throw getUnsupportedOp();
	}
	
	protected String notLessThanToday(){
		throw getUnsupportedOp();
	}

	protected String notGreaterThanToday(){
		throw getUnsupportedOp();
	}	

	protected String between(){
		throw getUnsupportedOp();
	}		

	protected String doesNotEndWith(){
		throw getUnsupportedOp();
	}	
	
	protected String doesNotStartWith(){
		throw getUnsupportedOp();
	}	
	
	protected String equalToToday(){
		throw getUnsupportedOp();
	}	
	
	protected String notEqualToToday(){
		throw getUnsupportedOp();
	}		

	private RuntimeException getUnsupportedOp() {
		return new RuntimeException("Unsupported Operation | xpath = " + predicate.getFieldLeft());
	}

	protected String  simpleConditionHelper(String operator){		
		StringBuffer condition = new StringBuffer(XML_EXISTS_START);
		String xpathMinusTail;
		String customCriteria = "";
		if(isCustomField()){
			xpathMinusTail = getCustomFieldXpath();
			customCriteria = getCustomCriteria();
		}
		else{
			xpathMinusTail = getXpathMinusTail();			
		}		
		condition.append(xpathMinusTail);
		condition.append("[");
		//customCriteria will be empty for non-custom fields
		condition.append(customCriteria);
		condition.append( getXpathTail());
		condition.append(operator);
		condition.append(getRhsValue(0));
		condition.append("]");
		condition.append(XML_EXISTS_END);
		return condition.toString();		
	}
	
	protected String inHelper(String conjunction, String operator){
		int valueCnt = getRhsValueCount();
		// With no values the condition is the empty string.
		if (valueCnt == 0) {
			return "";
		}
		StringBuffer condition = new StringBuffer(XML_EXISTS_START);
		String xpathMinusTail;
		String customCriteria = "";
		if(isCustomField()){
			xpathMinusTail = getCustomFieldXpath();
			customCriteria = getCustomCriteria();
		}
		else{
			xpathMinusTail = getXpathMinusTail();			
		}		

		String xpathTail = getXpathTail();
		condition.append(xpathMinusTail);
		condition.append("[");
		//customCriteria will be empty for non-custom fields
		if(!customCriteria.isEmpty()) {
			condition.append(customCriteria);
			// The alternatives are parenthesized so the name test applies to all of them, since
			// "and" binds tighter than "or". Values x and y give "[@name="N" and (t<op>x or
			// t<op>y)]".
			condition.append("(");
		}
		
		for (int i = 0; i < valueCnt; i++) {
			if (i > 0) {
				condition.append(" ");
				condition.append(conjunction);
				condition.append(" ");
			}
			condition.append(xpathTail);
			condition.append(operator);
			condition.append(getRhsValue(i));
		}		
		if(!customCriteria.isEmpty()) {				
			condition.append(")");			
		}
		condition.append("]");		
		condition.append(XML_EXISTS_END);		
		return condition.toString();		
	}	
	

	/**
	 * A null or unrecognised data type falls back to the base class, which supports only the empty
	 * and unparsable operators. "integer" and "float" both map to NumberConditionBuilder.
	 */
	private static ConditionBuilder getConditionBuilder(Predicate predicate) {
		DataTypeMappingReader dtr = DataTypeMappingReader.getInstance();
		String dataType = dtr.determineDataType(predicate.getFieldLeft());
		if (dataType == null) {
			return new ConditionBuilder(predicate);
		} else if (dataType.equals("integer") || dataType.equals("float")) {
			return new NumberConditionBuilder(predicate);
		} else if (dataType.equals("string")) {
			return new StringConditionBuilder(predicate);
		} else if (dataType.equals("time")) {
			return new TimeConditionBuilder(predicate);
		} else if (dataType.equals("date")) {
			return new DateConditionBuilder(predicate);
		} else if (dataType.equals("boolean")) {
			return new BooleanConditionBuilder(predicate);				
		}
		return new ConditionBuilder(predicate);
	}

	private String getCondition() {
		switch (predicate.getSearchComplientOperator()) {
		case EQUAL:
			return equal();
		case NOTEQUAL:
			return notEqual();
		case LESSTHAN:
			return lessThan();
		case GREATERTHAN:
			return greaterThan();
		case LESSTHANEQUAL:
			return lessThanEqual();
		case GREATERTHANEQUAL:
			return greaterThanEqual();
		// ISNULL and ISEMPTY build the same condition, as do ISNOTNULL and ISNOTEMPTY.
		case ISNULL:
			return isEmpty();
		case ISNOTNULL:
			return isNotEmpty();
		case ISEMPTY:
			return isEmpty();
		case ISNOTEMPTY:
			return isNotEmpty();
		case CONTAINS:
			return contains();
		case DOESNOTCONTAIN:
			return notContains();
		case IN:
			return in();
		case NOTIN:
			return notIn();
		case STARTSWITH:
			return startsWith();
		case ENDSWITH:
			return endsWith();
		case DOESNOTSTARTWITH:
			return doesNotStartWith();
		case DOESNOTENDWITH:
			return doesNotEndWith();		
		case GREATERTHANTODAY:
			return greaterThanToday();
		case LESSTHANTODAY:
			return lessThanToday();
		case EQUALTOTODAY:
			return equalToToday();
		case NOTEQUALTOTODAY:
			return notEqualToToday();
		case CONTAINSUNPARSABLE:
			return containsUnparsable();
		case DOESNOTCONTAINUNPARSABLE:
			return notContainsUnparsable();
		case NOTGREATERTHANTODAY:
			return notGreaterThanToday();
		case NOTLESSTHANTODAY:
			return notLessThanToday();
		case BETWEEN:
			return between();
		}
		
		// Reached for any operator without a case. A null operator throws earlier, when switched
		// on.
		throw new RuntimeException("Encountered the unsupported operator "+predicate.getSearchComplientOperator());
	}

	/**
	 * Entry point: picks the builder by data type, then dispatches by operator.
	 */
	public static String getCondition(Predicate predicate) {
		ConditionBuilder conditionBuilder = getConditionBuilder(predicate);
		return conditionBuilder.getCondition();
	}
}
