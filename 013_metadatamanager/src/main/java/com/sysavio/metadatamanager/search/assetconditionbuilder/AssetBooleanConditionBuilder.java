package com.sysavio.metadatamanager.search.assetconditionbuilder;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

/**
 * Builds a condition that tests whether the field's xpath is present, wrapping it in not() when
 * the requested truth value calls for it.
 */
public class AssetBooleanConditionBuilder extends AssetConditionBuilder
{
    /**
     * Construct the builder with a predicate containing the search term.
     * 
     * @param predicate the predicate containing the search term.
     */
    public AssetBooleanConditionBuilder(Predicate predicate)
    {
        super(predicate);
    }
    
    
    @Override
    protected String equal()
    {
        return buildCondition();
    }
    
    
    @Override
    protected String notEqual()
    {
        // Not-equal shares the equal logic because the negation is decided by the predicate's not
        // flag and value, not by the operator.
        return buildCondition();
    }
    
    
    /**
     * Builds the condition after considering the truth value in the predicate.
     * 
     * @return a string containing a boolean condition for the equal and not-equal operators.
     */
    private String buildCondition()
    {
        if(useNot())
        {
            return "not(" + getXpath() + ")";
        }
        return getXpath();
    }
    
    
    /**
     * Determines whether or not we need to use a "not".
     * 
     * @return true if a "not" is needed false otherwise.
     */
    private boolean useNot()
    {
        // Only the first right-hand value is read; it is parsed with Boolean.parseBoolean, so
        // anything other than "true" in any case counts as false.
        PredicateRightValue prv = (PredicateRightValue)predicate;
        boolean rhsValue = Boolean.parseBoolean(prv.getValue().get(0));
        // The not flag and the value combine like an exclusive or: value "true" without not gives
        // the bare xpath, while value "true" with not, or "false" without it, gives not(xpath).
        if(prv.getNot())
        {
            return rhsValue;
        }
        else
        {
            return !rhsValue;
        }

    }

}
