/*
 * Generic tree node contract holding data of type T, with a link to its parent and a mutable list
 * of children.
 */
package com.sysavio.watchpoint.studio.ui.model.tree;

import java.util.List;

public interface ITreeNode<T>
{

  public T getData();

  public void addChild(ITreeNode<T> node);

  public void removeChild(ITreeNode<T> node);

  public List<ITreeNode<T>> getChildren();

  public ITreeNode<T> getParent();

  public boolean hasChildren();

}
