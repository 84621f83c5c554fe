package com.sysavio.watchpoint.studio.validation.graph;

import edu.uci.ics.jung.graph.DirectedGraph;

/**
 * An interface for graphical elements in the workflow studio.
 */
public interface IWatchPointGraph extends DirectedGraph {

    /**
     * One shared key holds the JPDL object on graphs, vertices and edges.
     */
    public static final String ELEMENT_KEY = "element";

}
