package com.sysavio.watchpoint.pmm.entities.titlefilter.ret;

import java.io.Serializable;

/**
 * The binary tree form of a title filter.
 */
public class RetTree implements Serializable {

    private static final long serialVersionUID = -2954016377410246915L;

    private RetNode root;

    public RetNode getRoot() {
        return root;
    }

    public void setRoot(RetNode root) {
        this.root = root;
    }
}
