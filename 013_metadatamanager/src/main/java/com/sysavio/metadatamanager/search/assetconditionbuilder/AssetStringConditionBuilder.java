package com.sysavio.metadatamanager.search.assetconditionbuilder;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.search.AssetSearchQueryBuilder;

/**
 * Builds the conditions for string data types. Many of the methods generate substrings that are reused.
 * 
 */
public class AssetStringConditionBuilder extends AssetConditionBuilder
{

    /**
     * Holds the xpath of a custom field's value attribute.
     */
    public static final String CUSTOM_FIELD = "Fields/CustomFields/CustomField/@value";

    /**
     * Prefix that marks a custom field; its length is the offset used when extracting the field
     * name.
     */
    public static final String CUSTOM_FIELD_CHECK = "/Fields/CustomFields/CustomField[@name=";

    /**
     * Construct the builder with a predicate containing the search term.
     * 
     * @param predicate the predicate containing the search term.
     */
    public AssetStringConditionBuilder(Predicate predicate)
    {
        super(predicate);
    }


    @Override
    protected String equal()
    {
        return simpleConditionHelper(" = ");
    }


    @Override
    protected String notEqual()
    {
        return simpleConditionHelper(" != ");
    }


    @Override
    protected String getXpath()
    {
        String xpath = super.getXpath();
        if(isCustomField() || xpath.contains("@"))
        {
            // Custom fields and attributes are upper-cased directly, because "/text()" cannot
            // follow an attribute step.
            return predicate.getIgnoreCase() ? "fn:upper-case(" + xpath + ")" : xpath;
        }
        else if(predicate.getIgnoreCase())
        {
            // Case-insensitive matching upper-cases the element text.
            return "fn:upper-case(" + xpath + "/text())";
        }
        return xpath;
    }


    @Override
    protected String getRhsValue(int index)
    {
        // String values are always wrapped in double quotes, also inside in, contains and
        // starts-with conditions.
        StringBuffer sb = new StringBuffer("\"");
        if(predicate.getIgnoreCase())
        {
            // The value is upper-cased after encoding, so it matches the upper-cased element text.
            sb.append(super.getRhsValue(index).toUpperCase());
        }
        else
        {
            sb.append(super.getRhsValue(index));
        }
        sb.append("\"");
        return sb.toString();
    }


    @Override
    protected String in()
    {
        return inHelper("or", "=");
    }


    @Override
    protected String notIn()
    {
        return inHelper("and", "!=");
    }


    @Override
    protected String contains()
    {
        return containsHelper(">"); // the contains result should be greater than 0
    }


    @Override
    protected String notContains()
    {
        return containsHelper("="); // the contains result should be 0
    }


    /**
     * generates the contains condition for the both the contains and notContains operators. The difference between the
     * two being the operator used to compare the result of ora:contains with 0.
     * 
     * @param operator the operator used to compare the contains result to 0.
     * @return A String containing the contains condition.
     */
    private String containsHelper(String operator)
    {
        StringBuffer condition = new StringBuffer();
        condition.append("ora:contains(");
        // Uses the base xpath so no fn:upper-case wrapper is applied; ora:contains gets the plain
        // path.
        String xpath = super.getXpath();
        if(!xpath.contains("@"))
        {
            xpath = xpath + "/text()";
        }
        condition.append(xpath);
        condition.append(", \"");
        // The unquoted value is encoded for ora:contains before being placed inside quotes.
        condition.append(AssetSearchQueryBuilder.encodeString(super.getRhsValue(0)));
        condition.append("\")");
        condition.append(operator);
        condition.append(" 0");

        return condition.toString();
    }


    @Override
    protected String startsWith()
    {
        return getFuncCondition("fn:starts-with");
    }


    /**
     * Generates the condition for starts-with/ends-with.
     * 
     * @param function the name of the function that will be used.
     * @return a string containing the condition for a startswith/endswith operator.
     */
    private String getFuncCondition(String function)
    {
        String xpath = getXpath();
        StringBuffer condition = new StringBuffer();
        condition.append(function);
        condition.append("(");
        condition.append(xpath);
        // "/text()" is added only when the path is neither an attribute nor already a text() call,
        // as with the upper-case wrapper.
        if(!xpath.contains("text()") && !xpath.contains("@"))
        {
            condition.append("/text()");
        }
        condition.append(", ");
        condition.append(getRhsValue(0));
        condition.append(")");
        return condition.toString();
    }


    @Override
    protected String doesNotStartWith()
    {
        // Negates the whole starts-with call, so the result is true for any value that does not
        // start with the term.
        return "not(" + startsWith() + ")";
    }


    @Override
    protected String endsWith()
    {
        return getFuncCondition("fn:ends-with");
    }


    @Override
    protected String doesNotEndWith()
    {
        return "not(" + endsWith() + ")";
    }

}
