/*
 * Generic tree contract exposing its root node and an accept method that takes a visitor and a
 * node.
 */
package com.sysavio.watchpoint.studio.ui.model.tree;

public interface ITree<T>
{

  public ITreeNode<T> getRoot();

  public void accept(ITreeNodeVisitor<T> visitor, ITreeNode<T> node);

}
