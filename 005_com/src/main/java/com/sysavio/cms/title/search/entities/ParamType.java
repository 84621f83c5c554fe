package com.sysavio.cms.title.search.entities;

/**
 * How a search field compares: with one value, with a list of values or with a range.
 */
public enum ParamType {
    VALUE, LIST, RANGE
}
