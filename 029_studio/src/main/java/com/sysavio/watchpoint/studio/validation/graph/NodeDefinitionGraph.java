package com.sysavio.watchpoint.studio.validation.graph;

import edu.uci.ics.jung.graph.impl.DirectedSparseGraph;

/**
 * This class represents a directed graph where all of the vertices represent individual
 * JPDL elements, and the edges are the transitions between those elements.
 */
public class NodeDefinitionGraph extends DirectedSparseGraph implements IWatchPointGraph {
}
