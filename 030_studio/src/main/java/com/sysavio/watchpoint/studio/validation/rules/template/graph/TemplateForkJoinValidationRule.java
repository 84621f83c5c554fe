package com.sysavio.watchpoint.studio.validation.rules.template.graph;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.graph.ForkPathLabeler;
import com.sysavio.watchpoint.studio.validation.graph.GraphFactory;
import com.sysavio.watchpoint.studio.validation.graph.IWatchPointGraph;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointDecorator;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;
import com.sysavio.watchpoint.studio.validation.graph.WorkflowTemplateGraph;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import edu.uci.ics.jung.algorithms.connectivity.BFSDistanceLabeler;
import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.utils.UserData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Validates the Workflow Template Fork-Join Pairings according
 * to the following rules:
 *
 * <pre>
 * - Forks and Joins must be 1-1
 * - Fork Paths through nodes cannot contain other forks
 * - Each Fork Path must reach its corresponding Join
 * - No Fork Path subgraphs are allowed to intersect.
 * - Each Fork Transition subgraph should be disjoint of other Fork Transitions in the same Fork Path subgraph
 * </pre>
 *
 * Each fork is marked valid or invalid through a shared decorator; forks
 * already marked invalid are not processed further.
 */
public class TemplateForkJoinValidationRule extends ValidationRule<WorkflowTemplateGraph>
{
	/**
	 * max allowed fork nesting level for WorkflowTemplate.
	 */
	private static final int MAX_ALLOWED_FORK_NEST_LEVEL = 1;

	/**
	 * graph attribute for indicating if a fork is valid or not
	 */
	private static final String FORK_VALID_KEY = "fork.isValid";

	/**
	 * All labels and fork validity marks are written to a copy, so the graph passed in is left
	 * undecorated. A fork stops being checked as soon as it is marked invalid, so each fork gets
	 * at most one message from the later checks.
	 */
	@Override
	public List<ValidationMessage> validateRule(WorkflowTemplateGraph graph)
	{
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

		// create copy of graph to process so that original graph isn't decorated.
		WorkflowTemplateGraph graphCopy = (WorkflowTemplateGraph)graph.copy();
		ForkPathLabeler forkLabeler = new ForkPathLabeler();

		// label the fork pairings for processing.
		forkLabeler.labelForkPaths(graphCopy);

		// create shared decorator for graph for marking forks valid or invalid
		WatchPointDecorator<String,Boolean> validityDecorator = new WatchPointDecorator<String, Boolean>(FORK_VALID_KEY, UserData.SHARED);

		// validate fork pairings
		validateForkJoinCount(forkLabeler, messages);

		// validate individual forks, by either adding messages, or changing a
		// fork's validity attribute.
		Set<Vertex> forkVertices = forkLabeler.getForkVertices();
		// Every fork is marked valid before its checks run, because the later loop reads this mark
		// and would otherwise find no value for the fork.
		for (Vertex forkVertex : forkVertices)
		{
			// assume fork is valid
			validityDecorator.setValue(true, forkVertex);

			validateForkNestLevel(forkVertex, forkLabeler, messages, validityDecorator);
			validateForkToSingleJoin(forkVertex, forkLabeler, messages, validityDecorator);
		}

		// validate individual joins, by either adding messages, or changing a
		// fork's validity attribute.
		Set<Vertex> joinVertices = forkLabeler.getJoinVertices();
		// Joins are checked only after every fork has its mark, since a join shared by several
		// forks sets all of those marks to false.
		for (Vertex joinVertex : joinVertices)
		{
			validateJoinFromSingleFork(joinVertex, forkLabeler, messages, validityDecorator);
		}

		// now look at the set of forks, and if any are invalid, don't process them further.
		for (Vertex forkVertex : forkVertices)
		{
			// The remaining checks assume exactly one join per fork. That holds only for forks
			// still marked valid after the single-join and single-fork checks.
			if (!validityDecorator.getValue(forkVertex).booleanValue())
			{
				continue; // fork already invalid
			}

			Vertex joinVertex = getJoinVertex(forkVertex, forkLabeler);
			Set<Vertex> vertices = getForkGraphVertices(forkVertex, forkLabeler);

			// This runs first because the disjointness checks rely on the join actually closing
			// off every path in the subgraph.
			validateForkJoinReachability(forkVertex, joinVertex, vertices, forkLabeler, messages, validityDecorator);
			if (!validityDecorator.getValue(forkVertex).booleanValue())
				continue; // fork already invalid

			validateForkSubgraphDisjoint(forkVertex, joinVertex, vertices, forkLabeler, messages, validityDecorator);
			if (!validityDecorator.getValue(forkVertex).booleanValue())
				continue; // fork already invalid

			validateForkTransitionsDisjoint(forkVertex, forkLabeler, messages, validityDecorator);
		}

		return messages;
	}

	/**
	 * Validates that the number of forks and joins in the
	 * graph is equal.  If not equal, a single validation
	 * message is added.
	 *
	 * @param labeler fork labeler
	 * @param messages list to add the fork-join count message to
	 */
	private void validateForkJoinCount(ForkPathLabeler labeler, List<ValidationMessage> messages)
	{
		int forkCount = labeler.getForkVertices().size();
		int joinCount = labeler.getJoinVertices().size();

		// Only the totals are compared, so two forks and two joins pass here even if they are
		// wrongly paired. Pairing is checked per fork and per join further down.
		if (forkCount != joinCount)
		{
			Object element = WatchPointGraphUtils.getElement(labeler.getGraph());
			ValidationMessageAdder.getInstance().addValidationMessage(messages,
				element, ValidationMessageCode.TEMPLATE_FORK_JOIN_UNEQUAL);
		}
	}

	/**
	 * Validates that the fork nest level is not greater than the
	 * allowable max.  If so, a message is added, and the fork
	 * valid decorator property is set to false.
	 *
	 * @param forkVertex fork to determine fork nest level of
	 * @param labeler fork labeler, need for nest level
	 * @param messages list to add fork nest level message to
	 * @param decorator fork valid decorator
	 */
	private void validateForkNestLevel(Vertex forkVertex, ForkPathLabeler labeler, List<ValidationMessage> messages, WatchPointDecorator<String,Boolean> decorator)
	{
		int nestLevel = labeler.getForkNestLevel(forkVertex);
		// With the maximum at 1, nest level 2 or deeper is rejected, and the fork is marked
		// invalid so its paths are never examined.
		if (nestLevel > MAX_ALLOWED_FORK_NEST_LEVEL)
		{
			Object element = WatchPointGraphUtils.getElement(forkVertex);
			ValidationMessageAdder.getInstance().addValidationMessage(messages,
				element, ValidationMessageCode.INVALID_FORK_NEST_LEVEL);
			// if too many nested forks, don't even try to process fork paths.
			decorator.setValue(false, forkVertex);
		}
	}

	/**
	 * Validates that the fork is only mapped to a single join.
	 * This check is based on the paths numbers labeled on the
	 * graph for each fork.
	 *
	 * @param forkVertex fork to process
	 * @param forkLabeler fork labeler
	 * @param messages message list to add errors to
	 * @param decorator fork valid decorator
	 */
	private void validateForkToSingleJoin(Vertex forkVertex, ForkPathLabeler forkLabeler, List<ValidationMessage> messages, WatchPointDecorator<String,Boolean> decorator)
	{
		Set<Vertex> joinVertices = forkLabeler.getJoinVertices(forkVertex);
		int joinVerticesCount = (joinVertices != null) ? joinVertices.size() : 0;
		// A single join is not enough on its own. Each outgoing transition must also reach a join,
		// or the fork is still rejected.
		if (joinVerticesCount == 1)
		{
			// if single join found from a fork, validate that the fork transitions match the join.
			// In some cases, there is a fork subgraph, but one of the transitions
			// never reaches a join.
			for (Object edgeObject : forkVertex.getOutEdges())
			{
				Edge forkEdge = (Edge)edgeObject;
				// getJoinVertices(edge) is used with no null check, unlike the per-fork lookup
				// above, so it must return a set for every out edge of a fork.
				if (forkLabeler.getJoinVertices(forkEdge).size() == 0)
				{
					Object element = WatchPointGraphUtils.getElement(forkVertex);
					ValidationMessageAdder.getInstance().addValidationMessage(messages,
						element, ValidationMessageCode.FORK_TRANSITION_MISSING_JOIN_PAIR);
					decorator.setValue(false, forkVertex);
					return;
				}
			}
			// all fork transitions have join pairings.
			return;
		}

		// this fork is mapped to no join or to more than 1 join, so mark it invalid
		{
			Object element = WatchPointGraphUtils.getElement(forkVertex);

			// A count of 0 and a count of 2 or more each get their own code, and in both cases the
			// fork is marked invalid.
			ValidationMessageCode code = (joinVerticesCount == 0) ?
				ValidationMessageCode.FORK_MISSING_JOIN_PAIR : ValidationMessageCode.FORK_MAPPED_TO_MANY_JOINS;

			ValidationMessageAdder.getInstance().addValidationMessage(messages, element, code);
			decorator.setValue(false, forkVertex);
		}
	}

	/**
	 * Validates that the join is only mapped to a single fork.
	 * This check is based on the paths numbers labeled on the
	 * graph for each fork.  If more than 1 fork references
	 * this join, all forks are marked as invalid.
	 *
	 * @param joinVertex join to process
	 * @param forkLabeler fork labeler
	 * @param messages message list to add errors to
	 * @param decorator fork valid decorator
	 */
	private void validateJoinFromSingleFork(Vertex joinVertex, ForkPathLabeler forkLabeler, List<ValidationMessage> messages, WatchPointDecorator<String,Boolean> decorator)
	{
		Set<Vertex> forkVertices = forkLabeler.getForkVertices(joinVertex);
		int forkVerticesCount = (forkVertices != null) ? forkVertices.size() : 0;
		// A join whose lookup returns null is handled like one with no fork and gives
		// JOIN_MISSING_FORK_PAIR.
		if (forkVerticesCount == 1)
			return; // single fork found from a join, all good.

		Object element = WatchPointGraphUtils.getElement(joinVertex);
		ValidationMessageCode code = (forkVerticesCount == 0) ?
			ValidationMessageCode.JOIN_MISSING_FORK_PAIR : ValidationMessageCode.JOIN_MAPPED_TO_MANY_FORKS;

		ValidationMessageAdder.getInstance().addValidationMessage(messages, element, code);

		// if there were multiple nested forks for a given join, then ALL forks are
		// invalid because they aren't mapped directly one to one.
		if (forkVerticesCount > 1)
		{
			// With a missing fork pair, no fork mark is changed here, because there is no fork to
			// mark.
			for (Vertex forkVertex : forkVertices)
			{
				decorator.setValue(false, forkVertex);
			}
		}
	}

	/**
	 * Validates that the join is reachable from every vertex
	 * in the fork subgraph.
	 *
	 * @param forkVertex fork vertex to validate from
	 * @param joinVertex join vertex to validate to
	 * @param forkGraphVertices vertices in fork subgraph
	 * @param labeler fork labeler
	 * @param messages list to add fork path message to
	 * @param decorator fork valid decorator
	 */
	private void validateForkJoinReachability(Vertex forkVertex, Vertex joinVertex,
		Set<Vertex> forkGraphVertices, ForkPathLabeler labeler,
		List<ValidationMessage> messages, WatchPointDecorator<String,Boolean> decorator)
	{
		IWatchPointGraph graph = labeler.getGraph();

		// instead of reversing the fork subgraph, reverse the entire graph,
		// delete any vertices not in the fork subgraph, then process
		// the graph with BFS
		IWatchPointGraph graphCopy = GraphFactory.createFactory().createReverseGraph(graph);

		// Iterates the labeled graph while deleting from the reversed copy, so the set being
		// iterated is never changed during the loop.
		for (Object vertexObject : graph.getVertices())
		{
			Vertex vertex = (Vertex)vertexObject;
			if (!forkGraphVertices.contains(vertex))
			{
				// fork subgraph does not contain this vertex, delete it
				Vertex equalVertex = (Vertex)vertex.getEqualVertex(graphCopy);
				graphCopy.removeVertex(equalVertex);
			}
		}

		// now process reverse graph
		BFSDistanceLabeler distanceLabeler = new BFSDistanceLabeler("fork.subgraph.distance");
		distanceLabeler.labelDistances(graphCopy, (Vertex)joinVertex.getEqualVertex(graphCopy));

		// Only vertices that are left in the pruned copy are counted, so a fork path that leaves
		// the subgraph shows up here as unvisited.
		if (distanceLabeler.getUnivistedVertices().size() > 0)
		{
			// not every fork node is reachable from the join, add violation
			Object element = WatchPointGraphUtils.getElement(forkVertex);
			ValidationMessageAdder.getInstance().addValidationMessage(messages,
				element, ValidationMessageCode.FORK_PATH_MISSING_JOIN);
			decorator.setValue(false, forkVertex);
		}
	}

	/**
	 * Validates that the all Fork-Join subgraphs are disjoint
	 *
	 * @param forkVertex fork vertex to validate from
	 * @param joinVertex join vertex to validate to
	 * @param forkGraphVertices vertices in fork subgraph
	 * @param labeler fork labeler
	 * @param messages list to add subgraph messages to
	 * @param decorator fork valid decorator
	 */
	private void validateForkSubgraphDisjoint(Vertex forkVertex, Vertex joinVertex,
		Set<Vertex> forkGraphVertices, ForkPathLabeler labeler, List<ValidationMessage> messages,
		WatchPointDecorator<String,Boolean> decorator)
	{
		boolean isValid = true;

		for (Vertex vertex : forkGraphVertices)
		{
			boolean isFork = vertex.equals(forkVertex);
			boolean isJoin = vertex.equals(joinVertex);

			for (Object pred : vertex.getPredecessors())
			{
				Vertex predecessor = (Vertex)pred;
				boolean isInSubgraph = forkGraphVertices.contains(predecessor);

				// A fork may be entered from outside its subgraph, or from its own join when it
				// sits in a loop. Any other predecessor inside the subgraph means the fork lies on
				// a cycle within its own paths.
				if (isFork)
				{
					// ignore the join and predecessors outside the subgraph
					if (isInSubgraph && !predecessor.equals(joinVertex))
					{
						// the fork is reached from a node inside its own fork subgraph.
						Object element = WatchPointGraphUtils.getElement(forkVertex);
						ValidationMessageAdder.getInstance().addValidationMessage(messages,
							element, ValidationMessageCode.FORK_REACHED_FROM_FORK_SUBGRAPH);
						isValid = false;
						break;
					}
				}
				else if (isJoin)
				{
					// A direct fork-to-join transition is rejected even when the fork's other
					// transitions have nodes on them.
					if (predecessor.equals(forkVertex))
					{
						// join is right next to fork, path is empty
						Object element = WatchPointGraphUtils.getElement(forkVertex);
						ValidationMessageAdder.getInstance().addValidationMessage(messages,
							element, ValidationMessageCode.FORK_JOIN_PATH_EMPTY);
						isValid = false;
						break;
					}

					// Any predecessor outside the subgraph means the join is also entered by paths
					// that did not come from this fork.
					if (!isInSubgraph)
					{
						// join is being reached from outside the subgraph
						Object element = WatchPointGraphUtils.getElement(joinVertex);
						ValidationMessageAdder.getInstance().addValidationMessage(messages,
							element, ValidationMessageCode.JOIN_REACHED_OUTSIDE_FORK_SUBGRAPH);
						isValid = false;
						break;
					}
				}
				else
				{
					// this is not a fork or join, but the path is being reached from outside the fork subgraph
					if (!isInSubgraph)
					{
						Object element = WatchPointGraphUtils.getElement(forkVertex);
						ValidationMessageAdder.getInstance().addValidationMessage(messages,
							element, ValidationMessageCode.FORK_SUBGRAPH_REACHED_OUTSIDE_FORK_SUBGRAPH);
						isValid = false;
						break;
					}
				}
			}
			// Stops at the first violation, so a fork gets at most one disjointness message.
			if (!isValid)
			{
				decorator.setValue(false, forkVertex);
				break;
			}
		}
	}

	/**
	 * Validates that the subgraphs reached by each of the fork's
	 * transitions are disjoint.
	 *
	 * @param forkVertex fork to validate
	 * @param labeler fork labeler, needed for labeled reachable vertices
	 * @param messages list to add fork transition overlap message to
	 * @param decorator fork valid decorator
	 */
	private void validateForkTransitionsDisjoint(Vertex forkVertex, ForkPathLabeler labeler, List<ValidationMessage> messages, WatchPointDecorator<String,Boolean> decorator)
	{
		Set<Vertex> reachableVertices = new HashSet<Vertex>();
		boolean isValid = true;

		// for each fork transition, process reachable vertices and look for
		// duplicates.
		for (Object edgeObject : forkVertex.getOutEdges())
		{
			Edge forkEdge = (Edge)edgeObject;
			Set<Vertex> edgeReachableVertices = labeler.getReachableVertices(forkEdge);

			// The first transition's set is taken whole. If that set is empty, the next
			// transition's vertices are also added without any overlap check.
			if (reachableVertices.size() == 0)
			{
				// this is the first partial fork path subgraph to process
				reachableVertices.addAll(edgeReachableVertices);
			}
			else
			{
				// look for duplicates in the reachable vertices
				for (Vertex vertex : edgeReachableVertices)
				{
					// The first vertex shared between two transitions ends the check with one
					// message. Whether this includes the join depends on
					// getReachableVertices(edge), which is not shown.
					if (reachableVertices.contains(vertex))
					{
						// at least two different fork transition paths reach this node from the same fork
						Object element = WatchPointGraphUtils.getElement(forkVertex);
						ValidationMessageAdder.getInstance().addValidationMessage(messages,
							element, ValidationMessageCode.FORK_TRANSITIONS_OVERLAP_NODES);
						isValid = false;
						break;
					}
					else
					{
						// add unique reachable vertex, doesn't result in
						// overlap between transitions.
						reachableVertices.add(vertex);
					}
				}
			}
			if (!isValid)
			{
				decorator.setValue(false, forkVertex);
				break;
			}
		}
	}

	/**
	 * Returns the first join vertex found pointed to
	 * by fork paths.  Should only be one for valid fork paths.
	 *
	 * @param forkVertex vertex which represents a JPDL fork node
	 * @param labeler fork labeler instance, has fork/join labels
	 * @return null if no join found, a join vertex otherwise.
	 */
	private Vertex getJoinVertex(Vertex forkVertex, ForkPathLabeler labeler)
	{
		Vertex joinVertex = null;

		// find join paired to this fork, should only be 1
		Set<Vertex> joinVertices = labeler.getJoinVertices(forkVertex);

		// If more than one join is found, the iterator picks an arbitrary one. Only forks that
		// passed the single-join check ever reach this call.
		if (joinVertices != null && joinVertices.size() > 0)
		{
			// get join vertex from list, should only be one of them
			// due to the mapping of forks to joins done earlier. 
			joinVertex = joinVertices.iterator().next();
		}

		return joinVertex;
	}

	/**
	 * Returns a set of the verticies between a fork and a join,
	 * inclusive of both nodes.  Thus, a path of Fork -&#62 Join would
	 * result in a Fork subgraph of size 2.
	 *
	 * @param forkVertex vertex which represents JPDL fork node
	 * @param labeler fork labeler instance
	 * @return set of verticies in fork subgraph
	 */
	private Set<Vertex> getForkGraphVertices(Vertex forkVertex, ForkPathLabeler labeler)
	{
		Set<Vertex> forkGraphVertices = new HashSet<Vertex>();

		// add fork and join to list of vertices
		forkGraphVertices.add(forkVertex);
		// Adds every join labeled for the fork, so for a valid fork the set holds exactly one
		// join.
		forkGraphVertices.addAll(labeler.getJoinVertices(forkVertex));

		// add all fork related reachable vertices
		forkGraphVertices.addAll(labeler.getReachableVertices(forkVertex));

		return forkGraphVertices;
	}
}
