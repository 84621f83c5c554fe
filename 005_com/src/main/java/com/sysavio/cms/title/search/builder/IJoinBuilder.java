package com.sysavio.cms.title.search.builder;

/**
 * Writes the SQL join condition between two aliased tables of a title search.
 */
public interface IJoinBuilder {

    String getJoin(String leftAlias, String rightAlias);
}
