/*
 * Visitor that only writes each node it is handed to the log4j debug log, which is useful for
 * dumping a tree's data while tracing.
 */
package com.sysavio.watchpoint.studio.ui.model.tree.provider;

import com.sysavio.watchpoint.studio.ui.model.tree.ITreeNode;
import com.sysavio.watchpoint.studio.ui.model.tree.ITreeNodeVisitor;

import org.apache.log4j.Logger;

public class SimpleTreeVisitor<T> implements ITreeNodeVisitor<T>
{

  private static final Logger logger = Logger.getLogger(SimpleTreeVisitor.class);

  @Override
  public void visit(ITreeNode<T> node)
  {
    logger.debug(node.getData());
  }
}
