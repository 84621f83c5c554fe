/*
 * Holds a difference tree of IDiff nodes given at construction and returns that same tree instance
 * from getDifferences, without copying or rebuilding it.
 */
package com.sysavio.watchpoint.studio.ui.sync.impl;

import com.sysavio.watchpoint.studio.ui.model.tree.ITree;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.IDiffModel;

/**
 * Default diff tree model implementation.
 */
public class DiffModel implements IDiffModel {
    
    
    protected ITree<IDiff> tree;
    
    /**
     * Constructor.
     * @param tree root difference tree.
     */
    public DiffModel(ITree<IDiff> tree) {
        this.tree = tree;
    }
    
    @Override
    public ITree<IDiff> getDifferences() {
        return tree;
    }
    
}
