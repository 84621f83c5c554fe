/*
 * Builds XQuery conditions on the placeholder $field for predicates whose field is typed string.
 * Values are placed in double-quoted literals with embedded double quotes doubled. Equality,
 * inequality, starts-with and ends-with honor the predicate's ignore-case flag by upper-casing
 * both field and value, while IN, NOT IN and the contains operators do not. Negated forms wrap the
 * positive condition in not(...). Operators not overridden here throw from the base class.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.util.Utils;

import java.util.List;

public class FlowerStringConditionBuilder extends FlowerConditionBuilder {
    
    public FlowerStringConditionBuilder(Predicate predicate) {
        super(predicate);
    }

    @Override
    protected String equal() {
        return simpleConditionHelper(" = ");
    }

    @Override
    protected String notEqual() {
        return simpleConditionHelper(" != ");
    }
    
    /**
     * E.g. equal with value abc gives $field = "abc", or fn:upper-case($field) = "ABC" when
     * ignore-case is set.
     */
    protected String simpleConditionHelper(String operator){
        StringBuffer condition = new StringBuffer();
        condition.append(getICCXpathTail()); condition.append(operator); condition.append(getICCRhsValue());
        return condition.toString();
    }

    private String getICCXpathTail(){
        if (predicate.getIgnoreCase()) {
            return "fn:upper-case($field)";
        } else {
            return "$field";
        }
    }
    
    private String getICCRhsValue(){
        StringBuffer sb = new StringBuffer("\"");
        if (predicate.getIgnoreCase()) {
            // Quotes are doubled after upper-casing: the value a"b becomes "A""B".
            sb.append(getRhsValue().toUpperCase().replace("\"", "\"\""));
        } else {
            sb.append(getRhsValue().replace("\"", "\"\""));
        }
        sb.append("\"");
        return sb.toString();
    }

    @Override
    protected String in() {
        List<String> values = getValues();
        
        if (values.size() == 0) return "";
        
        StringBuffer condition = new StringBuffer();
        condition.append("("); 
        
        for (int i = 0; i < values.size(); i++) {
            // Values are quoted but never upper-cased: x and y give ($field="x" or $field="y"). An
            // empty list yields an empty string.
            String rhsValue = "\"" + values.get(i).replace("\"", "\"\"") + "\"";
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
            // Joined with "and": x and y give ($field!="x" and $field!="y").
            String rhsValue = "\"" + values.get(i).replace("\"", "\"\"") + "\"";
            if (i > 0) condition.append(" and ");
            condition.append("$field"); condition.append("!="); condition.append(rhsValue);
        }
        
        
        condition.append(")");        
        
        return condition.toString();
    }
    
    
    @Override
    protected String contains() {
        StringBuffer condition = new StringBuffer();
        // The value goes through Utils.encodeString and is wrapped in % on both sides inside a
        // double-quoted argument, and the result is compared with > 0. Ignore-case is not applied
        // here.
        condition.append("ora:contains("); condition.append("$field"); condition.append(", \"");
        condition.append("%" + Utils.encodeString(getRhsValue()) + "%"); condition.append("\") > 0");
        return condition.toString();

    }

    @Override
    protected String notContains() {
        StringBuffer condition = new StringBuffer();
        condition.append("ora:contains("); condition.append("$field"); condition.append(", \"");
        // Same text as contains, but compared with = 0 instead of > 0.
        condition.append("%" + Utils.encodeString(getRhsValue()) + "%"); condition.append("\") = 0"); 
        return condition.toString();
    }
    
    @Override
    protected String startsWith() {
        return getFuncCondition("fn:starts-with");        
    }
    
    
    private String getFuncCondition(String function){
        StringBuffer condition = new StringBuffer();
        // E.g. fn:starts-with with value ab gives fn:starts-with($field, "ab"), or both sides
        // upper-cased under ignore-case.
        condition.append(function); condition.append("("); condition.append(getICCXpathTail());
        condition.append(", "); condition.append(getICCRhsValue()); condition.append(")");
        return condition.toString();
    }
    
    @Override
    protected String doesNotStartWith() {
        // Reuses startsWith so quoting and ignore-case stay identical to the positive form.
        return  "not(" + startsWith() + ")";
    }

    @Override
    protected String endsWith() {
        return getFuncCondition("fn:ends-with");  
    }
    
    @Override
    protected String doesNotEndWith() {
        // Reuses endsWith, giving e.g. not(fn:ends-with($field, "ab")).
        return  "not(" + endsWith() + ")";
    }
}
