/*
 * Counts end-state vertices and notes whether any other vertex exists in a node-definition graph,
 * then reports a missing end node or a missing ordinary node against the element behind the graph.
 * The two checks run independently, so an empty graph gets both messages.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodedefinition.graph;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.graph.NodeDefinitionGraph;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import edu.uci.ics.jung.graph.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.NodeElement;

/**
 * Class used to check if a node definition graph has required nodes.
 * 
 * <p/>
 * Currently the node-definition requires at least one node and one end node.
 */
public class RequiredNodeDefinitionNodesRule extends ValidationRule<NodeDefinitionGraph>
{
    @Override
    public List<ValidationMessage> validateRule(NodeDefinitionGraph graph)
    {
        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
        
        int endNodeCount = 0;
        boolean otherNodesExist = false;
        
        Set<Vertex> vertices = graph.getVertices();
        
        // A vertex counts as ordinary whenever its element is not an end state, a null element
        // included; for example, a start node plus two end states gives endNodeCount 2 and
        // otherNodesExist true, so no message.
        for (Vertex vertex : vertices)
        {
            NodeElement node = WatchPointGraphUtils.getWTVertexElement(vertex);

            if (node instanceof EndState)
            {
                endNodeCount += 1;
                continue;
            }
            
            otherNodesExist = true;
        }
        
        // Messages attach to the element behind the whole graph rather than to a vertex, since a
        // missing node has no vertex to point at.
        Object graphElement = WatchPointGraphUtils.getElement(graph);
        
        validateEndNodeCount(endNodeCount, messages, graphElement);
        validateNodeCount(otherNodesExist, messages, graphElement);
        
        return messages;
    }
    
    private void validateEndNodeCount(int count, List<ValidationMessage> messages, Object element)
    {
        // Only zero triggers the message; one end state or more passes.
        if (count == 0)
        {
            ValidationMessageAdder.getInstance().addValidationMessage(messages, element, ValidationMessageCode.NODEDEFINITION_MISSING_END_NODE);
        }
    }
    
    private void validateNodeCount(boolean nodeExists, List<ValidationMessage> messages, Object element)
    {
        if (!nodeExists)
        {
            ValidationMessageAdder.getInstance().addValidationMessage(messages, element, ValidationMessageCode.NODEDEFINITION_MISSING_NODE);
        }
    }
}
