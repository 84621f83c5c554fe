/*
 * Finds vertices that cannot be reached from the root vertices, and vertices from which no sink
 * can be reached. Both passes use breadth-first labelling. Subclasses choose the roots and sinks
 * and turn each set of unvisited vertices into messages.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.graph.GraphFactory;
import com.sysavio.watchpoint.studio.validation.graph.IWatchPointGraph;

import edu.uci.ics.jung.algorithms.connectivity.BFSDistanceLabeler;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.utils.GraphUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Node Reachable Rule
 *
 */
public abstract class NodeReachableRule<G extends IWatchPointGraph> extends ValidationRule<G>
{

	@Override
	public List<ValidationMessage> validateRule(G graph)
	{
		List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
		Set<Vertex> rootVertices = getRootVertices(graph);
		Set<Vertex> sinkVertices = getSinkVertices(graph);

		Set<Vertex> unreachedVertices = null;
		// One labeler serves both passes. Each unvisited set is read right after its own
		// labelDistances call, before the next pass runs.
		BFSDistanceLabeler visitor = new BFSDistanceLabeler("distance");
		// With no roots, the forward pass is skipped and no unreachable-from-root messages are
		// produced. Labelling runs on a copy of the graph, not on the graph passed in.
		if (rootVertices != null && rootVertices.size() > 0)
		{
			IWatchPointGraph tempGraph = (IWatchPointGraph) graph.copy();
			visitor.labelDistances(tempGraph, rootVertices);
			unreachedVertices = visitor.getUnivistedVertices();
			validateNodesUnreachableFromRoot(unreachedVertices, validationMessages);
		}

		if (sinkVertices.size() > 0)
		{
			GraphFactory graphFactory = GraphFactory.createFactory();
			IWatchPointGraph reverseGraph = graphFactory.createReverseGraph(graph);
			// getEqualVertices maps the sinks to their counterparts in the reversed graph. A
			// search from them along reversed edges visits every vertex that has a path to a sink,
			// so the unvisited vertices cannot reach any sink.
			Set<Vertex> reverseGraphSinkVertices = GraphUtils.getEqualVertices(sinkVertices, reverseGraph);
			visitor.labelDistances(reverseGraph, reverseGraphSinkVertices);
			unreachedVertices = visitor.getUnivistedVertices();
			validateNodesUnreachableToSink(unreachedVertices, validationMessages);
		}
		return validationMessages;
	}

	protected abstract Set<Vertex> getRootVertices(G graph);

	protected abstract Set<Vertex> getSinkVertices(G graph);

	protected abstract void validateNodesUnreachableFromRoot(Set<Vertex> unreachableVertices,
			List<ValidationMessage> validationMessages);

	protected abstract void validateNodesUnreachableToSink(Set<Vertex> unreachableVertices,
			List<ValidationMessage> validationMessages);

}
