/*
 * Builds numeric XQuery conditions on the placeholder $field for predicates whose field is typed
 * integer or float. The six comparison operators share buildSimpleCondition, which checks that the
 * single right-hand value parses as a BigDecimal before inlining it unquoted. IN and NOT IN
 * combine every value into one parenthesized condition. All other operators keep the base-class
 * behavior and throw.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.Predicate;

import java.math.BigDecimal;
import java.util.List;

public class FlowerNumberConditionBuilder extends FlowerConditionBuilder {

    public FlowerNumberConditionBuilder(Predicate predicate) {
        super(predicate);
    }

    @Override
    protected String equal() {
        return buildSimpleCondition("=");
    }

    @Override
    protected String notEqual() {
        return buildSimpleCondition("!=");
    }

    @Override
    protected String greaterThan() {
        return buildSimpleCondition(">");
    }

    @Override
    protected String greaterThanEqual() {
        return buildSimpleCondition(">=");
    }

    @Override
    protected String lessThan() {
        return buildSimpleCondition("<");
    }

    @Override
    protected String lessThanEqual() {
        return buildSimpleCondition("<=");
    }

    @Override
    protected String in() {
        List<String> values = getValues();
        
        // An empty value list yields an empty condition. Values 1 and 2 give ($field=1 or
        // $field=2); list values are inlined as given, with no number check or trimming.
        if (values.size() == 0) return "";
        
        StringBuffer condition = new StringBuffer();
        condition.append("("); 
        
        for (int i = 0; i < values.size(); i++) {
            String rhsValue = values.get(i);
            if (i > 0) condition.append(" or ");
            condition.append("$field"); condition.append("="); condition.append(rhsValue);

        }
        condition.append(")");        
        
        return condition.toString();
        
    }

    @Override
    protected String notIn() {
        List<String> values = getValues();
        
        if (values.size() == 0) return "";
        
        StringBuffer condition = new StringBuffer();
        condition.append("(");
        
        for (int i = 0; i < values.size(); i++) {
            String rhsValue = values.get(i);
            // Joined with "and" so the field must differ from every value: 1 and 2 give ($field!=1
            // and $field!=2).
            if (i > 0) condition.append(" and ");
            condition.append("$field"); condition.append("!="); condition.append(rhsValue);
        }
        
        
        condition.append(")");        
        
        return condition.toString();
    }

    
    private String buildSimpleCondition(String operator) {
        // Trimmed so " 42 " passes the parse and is inlined as 42. A non-numeric value makes
        // BigDecimal throw NumberFormatException, so no condition is returned. E.g. ">=" with "10"
        // gives $field>=10.
        String rhsValue = getRhsValue().trim();
        new BigDecimal(rhsValue); // rejects any value that is not a plain number
        
        StringBuffer condition = new StringBuffer();
        condition.append("$field"); condition.append(operator); condition.append(rhsValue);
        
        return condition.toString();
    }
}
