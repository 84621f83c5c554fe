package com.sysavio.watchpoint.studio.ui.model.tree.provider;

import java.util.ArrayList;
import com.sysavio.watchpoint.studio.ui.model.tree.ITree;
import com.sysavio.watchpoint.studio.ui.model.tree.ITreeNode;
import com.sysavio.watchpoint.studio.ui.model.tree.ITreeNodeVisitor;

/**
 * A tree given by its root node. The visitor sees a node before its children, depth first.
 */
public class DefaultTree<T> implements ITree<T>
{
  private final ITreeNode<T> root;

  public DefaultTree(ITreeNode<T> root)
  {
    this.root = root;
  }

  @Override
  public ITreeNode<T> getRoot()
  {
    return root;
  }

  @Override
  public void accept(ITreeNodeVisitor<T> visitor, ITreeNode<T> node)
  {
    visitor.visit(node);
    // a copy, so that the visitor may change the children
    for (ITreeNode<T> child : new ArrayList<ITreeNode<T>>(node.getChildren()))
    {
      accept(visitor, child);
    }
  }
}

