package com.sysavio.watchpoint.pmm.entities;

/**
 * The data types of rule parameters.
 */
public enum RuleParameterDataType {
    STRING,
    INTEGER,
    DATE,
    TIME,
    DAY,
    OPTIONS,
    PARAMETERREF
}
