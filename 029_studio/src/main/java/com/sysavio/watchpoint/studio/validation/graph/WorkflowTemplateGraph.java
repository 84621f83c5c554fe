package com.sysavio.watchpoint.studio.validation.graph;

import edu.uci.ics.jung.graph.impl.DirectedSparseGraph;

/**
 * Represents a Graph object constructed from a WorkflowTemplate object.
 */
public class WorkflowTemplateGraph extends DirectedSparseGraph implements IWatchPointGraph {

}
