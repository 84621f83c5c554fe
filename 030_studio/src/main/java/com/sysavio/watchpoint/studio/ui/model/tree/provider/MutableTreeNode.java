/*
 * Holds one value and an ordered list of children, keeping each MutableTreeNode child's parent
 * link in step as children are added and removed through this node.
 */
package com.sysavio.watchpoint.studio.ui.model.tree.provider;

import java.util.ArrayList;
import java.util.List;
import com.sysavio.watchpoint.studio.ui.model.tree.ITreeNode;

/**
 * A tree node that holds one value and a changeable list of children.
 */
public class MutableTreeNode<T> implements ITreeNode<T>
{
  private final T data;
  private ITreeNode<T> parent;
  private final List<ITreeNode<T>> children = new ArrayList<ITreeNode<T>>();

  public MutableTreeNode(T data)
  {
    this.data = data;
  }

  @Override
  public T getData()
  {
    return data;
  }

  @Override
  public void addChild(ITreeNode<T> node)
  {
    children.add(node);
    // Only MutableTreeNode children get their parent set; other ITreeNode types are stored but
    // keep whatever parent they report.
    if (node instanceof MutableTreeNode)
    {
      ((MutableTreeNode<T>) node).parent = this;
    }
  }

  @Override
  public void removeChild(ITreeNode<T> node)
  {
    // The parent is cleared only if the node was actually in this list.
    if (children.remove(node) && node instanceof MutableTreeNode)
    {
      ((MutableTreeNode<T>) node).parent = null;
    }
  }

  @Override
  public List<ITreeNode<T>> getChildren()
  {
    return children;
  }

  @Override
  public ITreeNode<T> getParent()
  {
    return parent;
  }

  @Override
  public boolean hasChildren()
  {
    return !children.isEmpty();
  }
}

