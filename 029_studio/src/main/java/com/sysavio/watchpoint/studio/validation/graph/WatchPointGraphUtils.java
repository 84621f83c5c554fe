package com.sysavio.watchpoint.studio.validation.graph;

import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.utils.UserDataContainer;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Utilities for graph elements and vertex/edge elements.
 */
public final class WatchPointGraphUtils {

    private WatchPointGraphUtils() {
    }
    
    /**
     * @param container the container to query.
     * @return the object associated with the element key, null if no object is stored.
     */
    public static Object getElement(UserDataContainer container) {
        // Works for graphs, vertices and edges alike, since they are all user data containers.
        return container.getUserDatum(IWatchPointGraph.ELEMENT_KEY);
    }
    
    /**
     * @param graph the graph to query.
     * @return the WorkflowTemplate stored in the ELEMENT_KEY slot.
     * @throws ClassCastException if the element stored is not a WorkflowTemplate
     */
    public static WorkflowTemplate getWTGraphElement(WorkflowTemplateGraph graph) {
        // The cast holds only for graphs built from a template; a graph built from a node
        // definition stores a different container.
        return (WorkflowTemplate) getElement(graph);
    }
    
    /**
     * @param vertex the vertex to query.
     * @return the NodeElement stored in the ELEMENT_KEY slot.
     * @throws ClassCastException if the element stored is not a NodeElement.
     */
    public static NodeElement getWTVertexElement(Vertex vertex) {
        return (NodeElement) getElement(vertex);
    }

    /**
     * @param edge the Edge to query.
     * @return the Transition stored in the ELEMENT_KEY slot.
     * @throws ClassCastException if the element stored is not a Transition.
     */
    public static Transition getWTEdgeElement(Edge edge) {
        // Reversed edges made by createReverseGraph carry no element, so this returns null for
        // them.
        return (Transition) getElement(edge);
    }

}
