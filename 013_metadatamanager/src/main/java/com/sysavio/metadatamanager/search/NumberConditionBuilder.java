/*
 * Turns a numeric predicate into a SQL xmlexists condition string over the row XML bound as $p.
 * Each comparison method passes its operator symbol to the inherited simpleConditionHelper. in and
 * notIn pass a joining word and an operator to the inherited inHelper. Only between is assembled
 * here, from the inherited xpath pieces, any custom criteria and two validated bounds.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.Predicate;

import java.math.BigDecimal;
import java.util.List;

public class NumberConditionBuilder extends ConditionBuilder
{

    public NumberConditionBuilder(Predicate predicate)
    {
        super(predicate);
    }

    @Override
    protected String equal()
    {
        return simpleConditionHelper("=");
    }

    @Override
    protected String notEqual()
    {
        return simpleConditionHelper("!=");
    }

    @Override
    protected String greaterThan()
    {
        return simpleConditionHelper(">");
    }

    @Override
    protected String greaterThanEqual()
    {
        return simpleConditionHelper(">=");
    }

    @Override
    protected String lessThan()
    {
        return simpleConditionHelper("<");
    }

    @Override
    protected String lessThanEqual()
    {
        return simpleConditionHelper("<=");
    }

    @Override
    protected String in()
    {
        return inHelper("or", "=");
    }

    @Override
    protected String notIn()
    {
        // Mirrors in(): "and" with "!=" where in uses "or" with "=".
        return inHelper("and", "!=");
    }

    /**
     * Both bounds are inclusive, so values 5 and 10 give tail>=5 and tail<=10. Fewer than two
     * values makes get(1) throw.
     */
    @Override
    protected String between()
    {
        List<String> values = getValues();
        StringBuffer condition = new StringBuffer("xmlexists('$p");
        String xpathTail = getXpathTail();
        String customCriteria = "";
        String xpathMinusTail;
        if (isCustomField()) {
            xpathMinusTail = getCustomFieldXpath();
            customCriteria = getCustomCriteria();
        }
        else {
            xpathMinusTail = getXpathMinusTail();
        }
        condition.append(xpathMinusTail);
        condition.append("[");
        condition.append(customCriteria);
        condition.append(xpathTail);
        condition.append(">=");
        condition.append(numericLiteral(values.get(0)));
        condition.append(" and ");
        condition.append(xpathTail);
        condition.append("<=");
        condition.append(numericLiteral(values.get(1)));
        condition.append("]");
        condition.append("' passing sys_nc_rowinfo$ as \"p\")");
        return condition.toString();
    }

    /**
     * Validates the text through BigDecimal but returns the trimmed text itself, so the number
     * enters the condition as written: " 1E3 " becomes 1E3. Text that BigDecimal rejects throws
     * NumberFormatException, and no condition is returned.
     */
    private String numericLiteral(String value)
    {
        String trimmed = value.trim();
        // throws NumberFormatException if the value is not a number
        new BigDecimal(trimmed);
        return trimmed;
    }
}
