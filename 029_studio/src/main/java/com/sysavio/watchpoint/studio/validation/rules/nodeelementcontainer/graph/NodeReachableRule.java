package com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.graph.GraphFactory;
import com.sysavio.watchpoint.studio.validation.graph.IWatchPointGraph;

import edu.uci.ics.jung.algorithms.connectivity.BFSDistanceLabeler;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.utils.GraphUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Validate that all nodes contained in a directed graph
 * can be reached from a root node, or a node that has no
 * precedents, by propagating in the direction of the
 * transitions among the nodes.  Also, if computing process 
 * maps leading to a sink node, validate that these maps contain 
 * all the vertices in the graph, i.e. that all nodes can reach 
 * the sink node by following transitions in the graph.
 *
 */

public abstract class NodeReachableRule<G extends IWatchPointGraph> 
					implements IValidationRule<G> {

	/**
	 * return the root vertices of the graph
	 */
	protected abstract Set<Vertex>  getRootVertices(G target);
	
	/**
	 * return the sink vertices of the graph
	 */
	protected abstract Set<Vertex> getSinkVertices(G target);
	
	/**
	 * Create validation message for any unreachable nodes
	 */
	protected abstract void validateNodesUnreachableFromRoot(Set<Vertex> vertices, List<ValidationMessage> messages);
	
	/**
	 * Create validation message for any unreachable nodes
	 */
	protected abstract void validateNodesUnreachableToSink(Set<Vertex> vertices, List<ValidationMessage> messages);

	/**
	 * Runs forward reachability from the roots, then reachability to the sinks, and both results
	 * go into one list.
	 */
	@Override
	public List<ValidationMessage> validateRule(G target) {
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		Set<Vertex> rootVertices = getRootVertices(target);
		Set<Vertex> sinkVertices = getSinkVertices(target);
		BFSDistanceLabeler distanceLabeler = new BFSDistanceLabeler("distance");
		// With no roots the forward check is skipped, so unreachable nodes are not reported.
		if (rootVertices != null && rootVertices.size() > 0) {
			@SuppressWarnings("unchecked")
			IWatchPointGraph copyGraph = (IWatchPointGraph)target.copy();
			distanceLabeler.labelDistances(copyGraph, rootVertices);
			Set<Vertex> unvisitedVertices = distanceLabeler.getUnivistedVertices();
			validateNodesUnreachableFromRoot(unvisitedVertices, messages);
		}		
		// The sink set is used without a null check, unlike the root set.
		if (sinkVertices.size() > 0) {
			// It is necessary to create a reverse graph to correctly
			// compute process maps that lead to a sink node.  If any
			// nodes contained in the original graph cannot reach the sink
			// node then they will not appear in the reverse graph 
			// process map for the sink node.  Thus if the graph which 
			// is being validated contains any nodes that cannot reach
			// the sink node will appear as unvisited for the reverse graph.
			//
			// This might seem to be counter intuitive, but it is returning
			// the correct answer.
			GraphFactory factory = GraphFactory.createFactory();
			IWatchPointGraph reverseGraph = factory.createReverseGraph(target);
			// The sinks are mapped to their equal vertices in the reverse graph, since a search
			// there needs vertices of that graph.
			Set<Vertex> reverseSinkVertices = GraphUtils.getEqualVertices(sinkVertices, reverseGraph);
			
			distanceLabeler.labelDistances(reverseGraph, reverseSinkVertices);
			Set<Vertex> unvisitedVertices = distanceLabeler.getUnivistedVertices();
			validateNodesUnreachableToSink(unvisitedVertices, messages);
		}		
		return messages;
	}
}
