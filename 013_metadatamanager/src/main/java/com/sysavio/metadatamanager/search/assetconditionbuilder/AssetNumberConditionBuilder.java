package com.sysavio.metadatamanager.search.assetconditionbuilder;

import com.ericsson.cms.criteria.Predicate;

/**
 * Builds conditions for numeric (integer and float) data types.
 * 
 */
public class AssetNumberConditionBuilder extends AssetConditionBuilder
{

    /**
     * Construct the builder with a predicate containing the search term.
     * 
     * @param predicate the predicate containing the search term.
     */
    public AssetNumberConditionBuilder(Predicate predicate)
    {
        super(predicate);
    }


    @Override
    protected String equal()
    {
        // Numeric values are placed unquoted, so the value text goes straight into the expression
        // as a number.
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
        // In matches any listed value, so each comparison is joined with "or".
        return inHelper("or", "=");
    }


    @Override
    protected String notIn()
    {
        // Not-in must differ from every listed value, so each inequality is joined with "and".
        return inHelper("and", "!=");
    }
}
