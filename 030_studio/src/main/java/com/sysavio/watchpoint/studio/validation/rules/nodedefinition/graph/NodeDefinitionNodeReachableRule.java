/*
 * Supplies the node-definition specifics for the generic reachability rule: roots are vertices
 * with no incoming edges, sinks are vertices whose element is an end state, and each vertex handed
 * back as unreachable becomes one validation message on its node. The direction of the failed
 * check picks the message code.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodedefinition.graph;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.graph.NodeDefinitionGraph;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;
import com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph.NodeReachableRule;

import edu.uci.ics.jung.graph.Vertex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.NodeElement;

public class NodeDefinitionNodeReachableRule extends NodeReachableRule<NodeDefinitionGraph>
{
    @Override
    protected Set<Vertex> getRootVertices(NodeDefinitionGraph graph)
    {
        Set<Vertex> startVertices = new HashSet<Vertex>();
        
        for (Object vertexObject : graph.getVertices())
        {
            Vertex vertex = (Vertex)vertexObject;
            
            // Every vertex without an incoming edge is a root, so a graph can have several roots,
            // and an isolated vertex is itself one.
            if (vertex.inDegree() != 0) continue;

            startVertices.add(vertex);
        }
        
        return startVertices;
    }
    
    @Override
    protected Set<Vertex> getSinkVertices(NodeDefinitionGraph graph)
    {
        Set<Vertex> endVertices = new HashSet<Vertex>();
        
        for (Object vertexObject : graph.getVertices())
        {
            Vertex vertex = (Vertex)vertexObject;
            
            NodeElement node = WatchPointGraphUtils.getWTVertexElement(vertex);
            
            // Only end states are sinks; a vertex with no outgoing edges that is not an end state
            // does not count as one.
            if (node instanceof EndState) endVertices.add(vertex);
        }

        return endVertices;
    }
    
    @Override
    protected void validateNodesUnreachableFromRoot(Set<Vertex> vertices, List<ValidationMessage> messages)
    {
        validateUnreachableNode(vertices, messages, true);
    }
    
    @Override
    protected void validateNodesUnreachableToSink(Set<Vertex> vertices, List<ValidationMessage> messages)
    {
        validateUnreachableNode(vertices, messages, false);
    }
    
    private void validateUnreachableNode(Set<Vertex> vertices, List<ValidationMessage> messages, boolean fromStart)
    {
        // A null set means nothing to report; otherwise each vertex gets one message, so two
        // vertices with fromStart false give two NODE_UNREACHABLE_TO_END messages.
        if (vertices == null) return;
        
        for (Vertex vertex : vertices)
        {
            NodeElement node = WatchPointGraphUtils.getWTVertexElement(vertex); 
            
            ValidationMessageCode code = fromStart ? ValidationMessageCode.NODE_UNREACHABLE_FROM_START : ValidationMessageCode.NODE_UNREACHABLE_TO_END;
            
            ValidationMessageAdder.getInstance().addValidationMessage(messages, node, code);
        }
    }
}
