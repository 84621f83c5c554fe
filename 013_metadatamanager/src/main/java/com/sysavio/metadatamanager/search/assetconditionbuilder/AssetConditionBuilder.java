package com.sysavio.metadatamanager.search.assetconditionbuilder;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.search.ConditionBuilder;
import com.sysavio.metadatamanager.util.CustomFieldXPathConverter;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.util.List;

/**
 * Class that is responsible for generating the expression that causes the search to be performed.
 * 
 */
public class AssetConditionBuilder
{
    /** The predicate that contains the search expressions and criteria. */
    protected Predicate predicate;


    protected static final String UNPARSABLE_PATH   = "UnparsableFields/UnparsableField";

    protected static final String UNPARSABLE_ATTRIBUTE   = "@xpath";

    /**
     * Constructs a condition builder with the predicate that contains the search criteria.
     * 
     * @param predicate the predicate containing the search criteria.
     */
    protected AssetConditionBuilder(Predicate predicate)
    {
        this.predicate = predicate;
    }


    /**
     * Indicates whether or not the predicate refers to a custom field.
     * 
     * @return true if the predicate refers to a custom field false otherwise.
     */
    protected boolean isCustomField()
    {
        // A field counts as custom only if it begins with the exact custom field prefix, including
        // the leading slash.
        return predicate.getFieldLeft().startsWith(AssetStringConditionBuilder.CUSTOM_FIELD_CHECK);
    }


    /**
     * Retrieves the name of the field that is in the predicate.
     * 
     * @return the name of the field that is in the predicate.
     */
    protected String getCustFieldName()
    {
        if(isCustomField()) 
        {
            String field = predicate.getFieldLeft();
            // The offset 39 is the length of CUSTOM_FIELD_CHECK, so the substring is the text
            // between "[@name=" and the first "]". The name is copied as it stands, so a quoted
            // name keeps its quotes inside the new ones. A name containing "]" would be cut short.
            return "@name=\"" + field.substring(39, field.indexOf("]")) + "\"";
        }
        return "";
    }


    /**
     * Retrieves the necessary criteria to search for the custom field whose name is retrieved via getCustFieldName().
     * 
     * @return the necessary criteria to search for the custom field.
     */
    protected String getCustomCriteria()
    {
        // The trailing " and " lets the caller append a further test directly; a non-custom field
        // gives just " and ".
        return getCustFieldName() + " and ";
    }


    /**
     * Returns the value that is on the right hand side of the predicate.
     * 
     * @param index the index of the rhs value that we are looking for.
     * @return A string containing the value that is on the right hand side of the predicate.
     */
    protected String getRhsValue(int index)
    {
        PredicateRightValue prv = (PredicateRightValue)predicate;
        // Values are passed through ConditionBuilder.encodeValue before being placed in the
        // expression; the list must hold Strings or the cast fails.
        return ConditionBuilder.encodeValue(prv.getValue().get(index));
    }


    /**
     * Returns the number of values are on the right hand side of the predicate.
     * 
     * @return the number of values on the right hand side of the predicate.
     */
    protected int getRhsValueCount()
    {
        PredicateRightValue prv = (PredicateRightValue)predicate;
        return prv.getValue().size();
    }


    /**
     * A list containing all the search terms.
     * 
     * @return the values on the right hand side of the predicate.
     */
    protected List<String> getValues()
    {
        PredicateRightValue prv = (PredicateRightValue)predicate;
        return prv.getValue();
    }


    /**
     * Gets the xpath that corresponds to the field on the left hand side of the predicate.
     * 
     * @return the xpath that corresponds to the field on the left hand side of the predicate.
     */
    protected String getXpath()
    {
        String field = predicate.getFieldLeft();
        if(isCustomField())
        {   
            // Custom fields are converted to their real xpath first, so the leading slash check
            // below applies to the converted path.
            field = CustomFieldXPathConverter.getActualXpath(field);
        }
        // A leading slash is dropped so the path is relative to the node the condition is applied
        // to.
        if(field.startsWith("/"))
        {
            return field.substring(1);
        }
        return field;
    }   


    /**
     * Builds a condition for the in and not-in operators.
     * 
     * @param conjunction the conjunction that will be used to combine each of the items in the in list.
     * @param operator the operator that will be used for each value in the in list.
     * @return a string containing a condition for the in or not-in operators.
     */
    protected String inHelper(String conjunction, String operator)
    {
        int valueCnt = getRhsValueCount();
        // An empty value list gives an empty string rather than "()", so callers must cope with an
        // empty condition.
        if(valueCnt == 0) // no point in doing anything
        {
            return "";
        }

        StringBuffer condition = new StringBuffer();
        String xpath = getXpath();
        condition.append("(");
        // Example: values 1 and 2 with conjunction "or" and operator "=" give "(xpath=1 or
        // xpath=2)".
        for(int i = 0; i < valueCnt; i++)
        {
            if(i > 0)
            {
                condition.append(" ");
                condition.append(conjunction);
                condition.append(" ");
            }

            condition.append(xpath);
            condition.append(operator);
            condition.append(getRhsValue(i));
        }
        condition.append(")");

        return condition.toString();
    }


    /**
     * Builds a condition for all simple binary operators.
     * 
     * @param operator the operator that will be used in the condition.
     * @return a string containing a condition for the simple operator.
     */
    protected String simpleConditionHelper(String operator)
    {
        StringBuffer condition = new StringBuffer();
        condition.append(getXpath());
        condition.append(operator);
        // Only the first right-hand value is used; an empty value list throws.
        condition.append(getRhsValue(0));

        return condition.toString();
    }


    /**
     * create Condition for Null and Empty operation value
     * @return the condition
     */
    protected String isEmpty()
    {
        StringBuffer condition = new StringBuffer();

        condition.append("not(");
        condition.append(getXpath());
        condition.append(")");

        // Fields under /Fields may have been stored as unparsable, so a field is empty only if it
        // is missing and no UnparsableField has an @xpath starting with the field path.
        if(predicate.getFieldLeft().startsWith("/Fields"))
        {
            // The opening parenthesis inserted here is closed by the second ")" appended at the
            // end, keeping the "and" grouped.
            condition.insert(0, "(");
            condition.append(" and ");
            condition.append(" not(");
            condition.append(UNPARSABLE_PATH); 
            condition.append("[");
            condition.append("fn:starts-with");
            condition.append("(");
            condition.append(UNPARSABLE_ATTRIBUTE);
            condition.append(", \"");     
            // The raw left field, not the converted xpath, is matched against @xpath, and it is
            // placed between quotes without encoding.
            condition.append(predicate.getFieldLeft());     
            condition.append("\")]");  
            condition.append("))");
        }  

        return condition.toString();
    }


    /**
     * create Condition for not Null and not Empty operation value
     * @return the condition
     */
    protected String isNotEmpty()
    {
        StringBuffer condition = new StringBuffer();
        condition.append(getXpath());  
        // Mirrors isEmpty: a /Fields field counts as present if it exists or if an unparsable
        // entry for that path exists.
        if(predicate.getFieldLeft().startsWith("/Fields"))
        {
            condition.insert(0, "(");
            condition.append(" or ");
            condition.append(UNPARSABLE_PATH);
            condition.append("[");
            condition.append("fn:starts-with");
            condition.append("(");
            condition.append(UNPARSABLE_ATTRIBUTE);
            condition.append(", \"");     
            condition.append(predicate.getFieldLeft()); 
            condition.append("\")]");  
            condition.append(")");
        }

        return condition.toString();
    }


    /**
     * Default contains function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String contains()
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default endsWith function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String endsWith() 
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default equal function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String equal()
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default greaterThan function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String greaterThan()
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default greaterThanEqual function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String greaterThanEqual()
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default greaterThanToday function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String greaterThanToday()
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default in function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String in()
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default lessThan function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String lessThan()
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default lessThanEqual function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String lessThanEqual()
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default lessThanToday function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String lessThanToday()
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default notContains function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String notContains()
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default notEqual function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String notEqual()
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default startsWith function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String startsWith() 
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default not in function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String notIn()
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default notLessThanToday function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String notLessThanToday()
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default notGreaterThanToday function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String notGreaterThanToday()
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default between function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String between()
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default doesNotStartWith function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String doesNotStartWith()
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Default doesNotEndWith function which throw exception. Should be overridden by subclasses.
     * 
     * @return doesn't return and always throws an exception.
     * @throws RuntimeException
     */
    protected String doesNotEndWith()
    {
        throw new RuntimeException("Unsupported Operation");
    }


    /**
     * Attempts to determine the data type of the field and then returns an appropriate condition builder
     * object for that type of field.
     * 
     * @param predicate the predicate whose left hand field the data type is being determined for.
     * @return a condition builder suited to the field's data type.
     */
    private static AssetConditionBuilder getConditionBuilder(Predicate predicate)
    {
        DataTypeMappingReader dtr = DataTypeMappingReader.getInstance();
        String dataType = dtr.determineDataType(predicate.getFieldLeft());
        // Fields with no known data type fall back to the base builder, which throws for every
        // operator except the null and empty ones.
        if(dataType == null)
        {
            return new AssetConditionBuilder(predicate);
        }
        else if(dataType.equals("integer") || dataType.equals("float"))
        {
            return new AssetNumberConditionBuilder(predicate);
        }
        else if(dataType.equals("string"))
        {
            return new AssetStringConditionBuilder(predicate);
        }
        else if(dataType.equals("boolean"))
        {
            return new AssetBooleanConditionBuilder(predicate);
        }
        else
        {
            return new AssetConditionBuilder(predicate);
        }
    }


    /**
     * Builds the condition using the operator in the predicate to determine which method to call.
     * 
     * @return a string containing the condition represented by the predicate.
     */
    private String getCondition()
    {
        // Null and empty checks share one implementation each, so ISNULL behaves exactly like
        // ISEMPTY and ISNOTNULL like ISNOTEMPTY.
        switch(predicate.getSearchComplientOperator()) 
        {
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
        case ISNULL:
            return isEmpty();
        case ISNOTNULL:
            return isNotEmpty();
        case ISEMPTY:
            return isEmpty();
        case ISNOTEMPTY:
            return isNotEmpty();
            // for strings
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
            // for dates
        case GREATERTHANTODAY:
            return greaterThanToday();
        case LESSTHANTODAY:
            return lessThanToday();
        case NOTGREATERTHANTODAY:
            return notGreaterThanToday();
        case NOTLESSTHANTODAY:
            return notLessThanToday();
        case BETWEEN:
            return between();
        default: 
            // Any operator not listed here throws rather than producing a partial condition.
            throw new RuntimeException("Encountered the unsupported operator " + predicate.getSearchComplientOperator());
        }
    }


    /**
     * Generates the complete condition represented by the predicate.
     * @param predicate the predicate that we are building the condition for.
     * @return a String containing complete condition for the predicate that was passed into this method.
     */
    public static String getCondition(Predicate predicate)
    {
        // The builder subclass is picked from the field's data type before dispatching on the
        // operator.
        AssetConditionBuilder conditionBuilder = getConditionBuilder(predicate);
        return conditionBuilder.getCondition();
    }

}
