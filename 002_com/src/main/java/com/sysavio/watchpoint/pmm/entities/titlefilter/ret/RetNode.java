package com.sysavio.watchpoint.pmm.entities.titlefilter.ret;

import java.io.Serializable;

/**
 * A node of the binary tree form of a title filter: an operator with two children, or an operand.
 */
public abstract class RetNode implements Serializable {

    private static final long serialVersionUID = 1870462815340977619L;
}
