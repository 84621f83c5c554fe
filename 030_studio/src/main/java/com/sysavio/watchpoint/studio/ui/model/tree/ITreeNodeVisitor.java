/*
 * Single-method callback on one tree node, the visitor type that ITree.accept takes.
 */
package com.sysavio.watchpoint.studio.ui.model.tree;

public interface ITreeNodeVisitor<T>
{

  public void visit(ITreeNode<T> node);

}
