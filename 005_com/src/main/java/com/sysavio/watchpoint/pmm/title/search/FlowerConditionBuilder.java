/*
 * Turns one search Predicate into an XQuery condition string. The static getCondition picks a
 * builder from the data type that DataTypeMappingReader reports for the predicate's left field:
 * integer or float gets the number builder, string gets the string builder, and null or any other
 * type gets this base class, whose operator methods all throw. The instance getCondition then
 * dispatches on the predicate's operator to the matching method, so a subclass supports an
 * operator only by overriding it. The XPath helpers prefix the field path with a section root
 * taken from the SearchSchemaHelper.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.util.List;

public class FlowerConditionBuilder {

    /**
     * Read by every helper. getRhsValue and getValues cast it to PredicateRightValue, so a
     * predicate of another type raises ClassCastException there.
     */
    protected Predicate predicate;
	private SearchSchemaHelper searchSchemaHelper;
    
    protected FlowerConditionBuilder(Predicate predicate) {
        this.predicate = predicate;
    }
    
    protected String getRhsValue(){
        PredicateRightValue prv = (PredicateRightValue) predicate;
        // Only the first right-hand value is used, and an empty value list makes get(0) throw.
        return prv.getValue().get(0);
    }
    
    protected List<String> getValues(){
        PredicateRightValue prv = (PredicateRightValue) predicate;
        return prv.getValue();
    }
    protected String getFullXpath(){
        StringBuffer sb = new StringBuffer(getXpathStart());
        
        // Adds a separator only when the field is non-empty and not already rooted. "Title" and
        // "/Title" both yield root + "/Title", and an empty field yields the root alone.
        if (!predicate.getFieldLeft().startsWith("/") && !predicate.getFieldLeft().isEmpty()) {
            sb.append("/");
        }
        
        sb.append(predicate.getFieldLeft());
        return sb.toString();
    }
    
    protected String getDollarPXpath() {
        // E.g. a field "/Title" gives "$p" followed by the root and "/Title".
        return "$p" + getFullXpath();
    }

    /**
     * Maps the left field's section type to a root path through searchSchemaHelper, which is
     * assigned only by setSearchSchemaHelper.
     */
    private String getXpathStart(){
    	return searchSchemaHelper.getEcmfComplientSectionType(predicate.getFieldLeftSectionType(), true);
    }

    protected String getXpathMinusTail(){
    	StringBuffer sb = new StringBuffer(getXpathStart());
        
        int stopIndex = predicate.getFieldLeft().lastIndexOf("/");
        sb.append(predicate.getFieldLeft().substring(0, stopIndex));
        
        if (stopIndex == 0 && predicate.fieldLeftIsWildCard()) {
            sb.append("/*");
        }
        
        return sb.toString();
    }
    
    protected String getXpathTail(){
        // For "/A/B/C" this returns "C". With no slash, lastIndexOf gives -1, so the whole field
        // is returned.
        int startIndex = predicate.getFieldLeft().lastIndexOf("/") + 1;
        return predicate.getFieldLeft().substring(startIndex);
    }
    
    /**
     * Operator hooks: each throws here and is overridden by subclasses for the operators they
     * support.
     */
    protected String  contains(){
        throw new RuntimeException("Unsupported Operation");
    }
    
    protected String  endsWith(){
        throw new RuntimeException("Unsupported Operation");
    }

    protected String  equal(){
        throw new RuntimeException("Unsupported Operation");
    }

    protected String  greaterThan(){
        throw new RuntimeException("Unsupported Operation");
    }

    protected String  greaterThanEqual(){
        throw new RuntimeException("Unsupported Operation");
    }

    protected String  in(){
        throw new RuntimeException("Unsupported Operation");
    }

    protected String  lessThan(){
        throw new RuntimeException("Unsupported Operation");
    }

    protected String  lessThanEqual(){
        throw new RuntimeException("Unsupported Operation");
    }

    protected String  notContains(){
        throw new RuntimeException("Unsupported Operation");
    }

    protected String  notEqual(){
        throw new RuntimeException("Unsupported Operation");
    }

    protected String  startsWith(){
        throw new RuntimeException("Unsupported Operation");
    }
    
    protected String  notIn(){
        throw new RuntimeException("Unsupported Operation");
    }

    protected String  between(){
        throw new RuntimeException("Unsupported Operation");
    }

    protected String  doesNotEndWith(){
        throw new RuntimeException("Unsupported Operation");
    }
    
    protected String  doesNotStartWith(){
        throw new RuntimeException("Unsupported Operation");
    }
    
    
    private static FlowerConditionBuilder getConditionBuilder(Predicate predicate){
        DataTypeMappingReader dtr = DataTypeMappingReader.getInstance();
        // The type string is matched exactly and case-sensitively, so a type such as "Integer"
        // falls through to the base builder, whose operators throw.
        String dataType = dtr.determineDataType(predicate.getFieldLeft());
        if (dataType == null) {
            return new FlowerConditionBuilder(predicate);
        } else if ((dataType.equals("integer")) || (dataType.equals("float"))){
            return new FlowerNumberConditionBuilder(predicate);
        } else if (dataType.equals("string")){
            return new FlowerStringConditionBuilder(predicate);
        } else {
            return new FlowerConditionBuilder(predicate);
        }
    }

    private String getCondition(){
        // Any operator not listed here reaches the default and throws, naming the operator in the
        // message.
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
        default:
            throw new RuntimeException("Encountered the unsupported operator " + predicate.getSearchComplientOperator());
        }
    }
    
    /**
     * Entry point: chooses the builder for the field's data type, then builds the condition for
     * the predicate's operator.
     */
    public static String getCondition(Predicate predicate){
        FlowerConditionBuilder conditionBuilder = getConditionBuilder(predicate);
        return conditionBuilder.getCondition();
    }

	public void setSearchSchemaHelper(SearchSchemaHelper searchSchemaHelper) {
		this.searchSchemaHelper = searchSchemaHelper;
	}
}
