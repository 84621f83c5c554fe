package com.sysavio.watchpoint.studio.validation.rules.template.graph;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.graph.ForkPathLabeler;
import com.sysavio.watchpoint.studio.validation.graph.GraphFactory;
import com.sysavio.watchpoint.studio.validation.graph.IWatchPointGraph;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointDecorator;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;
import com.sysavio.watchpoint.studio.validation.graph.WorkflowTemplateGraph;

import edu.uci.ics.jung.algorithms.connectivity.BFSDistanceLabeler;
import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.utils.UserData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Validates fork/join constraints in a workflow template graph.
 * 
 * Throughout this class the term 'fork subgraph' is used to refer to a graph
 * containing the fork node, its paired join node and all nodes reachable
 * from the fork.
 * Valid fork subgraphs comply with all the following rules:
 * - the fork nesting level does not exceed MAX_ALLOWED_FORK_NEST_LEVEL
 * - every fork is paired with exactly one join, every fork transition
 *   leads to a join and every join is paired with exactly one fork
 * - every node of the fork subgraph leads to the join
 * - the fork subgraph is only entered through the fork
 * - fork subgraph branches are disjoint
 */
public class TemplateForkJoinValidationRule implements IValidationRule<WorkflowTemplateGraph>
{
	/** maximum nest level of forks allowed in bpm; defined to be 1 */
    private static final int MAX_ALLOWED_FORK_NEST_LEVEL = 1;

	/** 
	 * key used as handle to store validation flag and will be added as a property 
	 * on the nodes to remember valid/invalid states of the nodes
	 */
	private static final String FORK_VALID_KEY = "fork.isValid";
	
	/**
	 * Validates the fork/join constraints in the workflow graph using the following algorithm.
	 * 
	 * 1. Initialize by labeling all the fork and join nodes in the graph.
	 * 2. Perform set of rules that ensure that the fork relationships form a valid hierarchy.
	 *     
     * 3. For every valid fork, perform a set of rules to validate the fork subgraph
	 *    by walking all paths from a fork node through all its outgoing transitions.
	 *    Not performed on invalid fork subgraphs.
	 */
	@Override
	public List<ValidationMessage> validateRule(WorkflowTemplateGraph target)
	{
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		
		// The labeler and the later checks run on a copy, so the caller's graph is left unchanged.
		@SuppressWarnings("unchecked")
		WorkflowTemplateGraph copy = (WorkflowTemplateGraph) target.copy();
		
		ForkPathLabeler labeler = new ForkPathLabeler();
		labeler.labelForkPaths(copy);

		// create a temporary decorator to remember valid/invalid states of nodes during validation
		WatchPointDecorator<String, Boolean> decorator = new WatchPointDecorator<String, Boolean>(FORK_VALID_KEY, UserData.SHARED);

		// verify fork/join at the template level
        validateForkJoinCount(labeler, messages);

		Set<Vertex> forkVertices = labeler.getForkVertices();

		// initialize set of valid nodes to all forks
		for (Vertex forkVertex : forkVertices)
		{
			// Every fork starts out valid, and the checks below only ever clear the flag. The
			// later loops read this flag to skip forks that already failed.
			decorator.setValue(true, forkVertex);
		}
		
		Set<Vertex> joinVertices = labeler.getJoinVertices();
		
		// validate forks
		for (Vertex forkVertex : forkVertices)
		{
			// perform initial tests to ensure the fork subgraphs form valid hierarchy
			// make sure the subgraphs do not violate the following rules
			
			// 1. nesting level exceeds maximum allowed
		    validateForkNestLevel(forkVertex, labeler, messages, decorator);
		    
		    // 2. fork is not paired with a single join, or a fork transition has no join
		    validateForkToSingleJoin(forkVertex, labeler, messages, decorator);
		}
		
		// validate joins
		for (Vertex joinVertex : joinVertices)
		{
			// Runs after every fork check, because a join with several forks clears the flag on
			// all of those forks.
			validateJoinFromSingleFork(joinVertex, labeler, messages, decorator);
		}
		
		// perform additional forks tests
		// applied on valid forks only, as the previous tests must pass first
		// make sure the subgraphs do not violate the following rules
		
		for (Vertex forkVertex : forkVertices)
		{
			// The subgraph checks depend on a single paired join, so they run only on forks that
			// passed the hierarchy checks.
			if (decorator.getValue(forkVertex))
			{
			    Vertex joinVertex = getJoinVertex(forkVertex, labeler);
			    Set<Vertex> vertices = getForkGraphVertices(forkVertex, labeler);
			    
			    // 1. all fork subgraph nodes lead to the join
			    validateForkJoinReachability(forkVertex, joinVertex, vertices, labeler, messages, decorator);
			    
			    // Each further check runs only while the fork is still valid, so a fork gets at
			    // most one subgraph error.
			    if (decorator.getValue(forkVertex))
			    {
				    // 2. fork subgraph nodes are not reached from outside the fork subgraph, nor the join directly from the fork
				    validateForkSubgraphDisjoint(forkVertex, joinVertex, vertices, labeler, messages, decorator);
				    
				    if (decorator.getValue(forkVertex))
				    {
					    // 3. fork transitions are disjoint; no two branches of the fork overlap
					    validateForkTransitionsDisjoint(forkVertex, labeler, messages, decorator);
				    }
			    }
			}
		}
		
		return messages;
	}
	
	/**
	 * Validates whether the fork count equals the join count.
	 * 
	 * @param labeler - fork relationship model.
	 * @param messages - list validation messages for to populate with messages. 
	 */
	private void validateForkJoinCount(ForkPathLabeler labeler, List<ValidationMessage> messages)
	{
		int forks = labeler.getForkVertices().size();
		int joins = labeler.getJoinVertices().size();

        // Checks totals only: equal counts can still hide bad pairings, and those are caught per
        // fork and per join.
        if (forks != joins)
        {
        	Object element = WatchPointGraphUtils.getElement(labeler.getGraph());
        	ValidationMessageCode code = ValidationMessageCode.TEMPLATE_FORK_JOIN_UNEQUAL;
			messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
        }
	}

	/**
	 * Verifies that the supplied fork vertex does not exceed the allowed nest level,
	 * otherwise marks this fork as invalid.
	 * @param forkVertex
	 * @param labeler
	 * @param messages
	 * @param decorator
	 */
	private void validateForkNestLevel(Vertex forkVertex, ForkPathLabeler labeler, List<ValidationMessage> messages,
		WatchPointDecorator<String, Boolean> decorator)
	{
		// check nest level of fork path containing this fork
        int nestLevel = labeler.getForkNestLevel(forkVertex);
        // With a maximum of 1, a fork nested inside another fork is rejected.
        if (nestLevel > MAX_ALLOWED_FORK_NEST_LEVEL)
        {
        	Object element = WatchPointGraphUtils.getElement(forkVertex);
        	ValidationMessageCode code = ValidationMessageCode.INVALID_FORK_NEST_LEVEL;
			messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
			
			decorator.setValue(false, forkVertex);
        }
	}
	
	/**
	 * validate the fork maps to a single join and every fork transition reaches a join,
	 * and issue violation otherwise
	 * @param forkVertex - fork vertex to validate
	 * @param forkLabeler - fork relationship model
	 * @param messages - list validation messages for to populate with messages.
	 */
	private void validateForkToSingleJoin(Vertex forkVertex, ForkPathLabeler forkLabeler,
		List<ValidationMessage> messages, WatchPointDecorator<String, Boolean> decorator)
	{
        Set<Vertex> joinVertices = forkLabeler.getJoinVertices(forkVertex);

        int joinCount = 0;       
		if (joinVertices != null)
		{
			joinCount = joinVertices.size();
		}
		
		// Each outgoing transition is checked only when the fork has exactly one join. At most one
		// missing-join error is reported per fork.
		if (joinCount == 1)
		{
			// every fork transition must reach a join
			for (Object transObj : forkVertex.getOutEdges())
			{
				Edge transEdge = (Edge) transObj;
				Set<Vertex> transJoins = forkLabeler.getJoinVertices(transEdge);
				
				if (transJoins.size() == 0)
				{
					Object element = WatchPointGraphUtils.getElement(forkVertex);
					ValidationMessageCode code = ValidationMessageCode.FORK_TRANSITION_MISSING_JOIN_PAIR;
					messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
					
					// set invalid flag on supplied fork node
					decorator.setValue(false, forkVertex);
					return;
				}
			}
		}
		else
		{
			// violation: the fork is not mapped to a single join
			Object element = WatchPointGraphUtils.getElement(forkVertex);
			ValidationMessageCode code;
			
			if (joinCount == 0)
			{
				code = ValidationMessageCode.FORK_MISSING_JOIN_PAIR;
			}
			else
			{
				code = ValidationMessageCode.FORK_MAPPED_TO_MANY_JOINS;
			}

			messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
			
			// set invalid flag on supplied fork node
			decorator.setValue(false, forkVertex);
		}
	}
	
	/**
	 * validate the join maps to a single fork
	 * and issue violation otherwise
	 * @param joinVertex - join vertex to validate
	 * @param forkLabeler - fork relationship model
	 * @param messages - list validation messages for to populate with messages.
	 */
	private void validateJoinFromSingleFork(Vertex joinVertex, ForkPathLabeler forkLabeler,
		List<ValidationMessage> messages, WatchPointDecorator<String, Boolean> decorator)
	{
        Set<Vertex> forkVertices = forkLabeler.getForkVertices(joinVertex);

        int forkCount = 0;
		if (forkVertices != null)
		{
			forkCount = forkVertices.size();
		}
		
		if (forkCount != 1)
		{
			ValidationMessageCode code;
			Object element = WatchPointGraphUtils.getElement(joinVertex);
			if (forkCount == 0)
			{
				code = ValidationMessageCode.JOIN_MISSING_FORK_PAIR;
			}
			else
			{
				code = ValidationMessageCode.JOIN_MAPPED_TO_MANY_FORKS;
			}

			messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
			
			// set invalid status on all possible fork nodes in this list if join is mapped to multiple forks
			if (forkCount > 1)
			{
				for (Vertex forkVertex : forkVertices)
				{
					decorator.setValue(false, forkVertex);
				}
			}
		}
	}

	/**
	 * validate the join is reachable from every node of the supplied fork subgraph
	 * @param forkVertex
	 * @param joinVertex
	 * @param forkGraphVertices
	 * @param labeler
	 * @param messages
	 * @param decorator 
	 */
	private void validateForkJoinReachability(Vertex forkVertex, Vertex joinVertex,
		Set<Vertex> forkGraphVertices, ForkPathLabeler labeler,
		List<ValidationMessage> messages, WatchPointDecorator<String, Boolean> decorator)
	{
		IWatchPointGraph graph = labeler.getGraph();
		// Reversing the edges lets one breadth-first search from the join find every node that can
		// reach it.
		IWatchPointGraph graphCopy = GraphFactory.createFactory().createReverseGraph(graph);
		
		// remove all vertices that do not belong in the fork subgraph to optimize labeler lookups
		for (Object vertexObj : graph.getVertices() )
		{
			Vertex vertex = (Vertex) vertexObj;
			if (!forkGraphVertices.contains(vertex))
			{
				// Vertices are removed through their counterparts in the reversed graph, because
				// it holds its own vertex objects.
				Vertex matchingVertex = (Vertex) vertex.getEqualVertex(graphCopy);
				graphCopy.removeVertex(matchingVertex);
			}
		}
		
		// traverse the reverse graph - starting at the join; every node left unvisited does not lead to the join
		BFSDistanceLabeler distanceLabeler = new BFSDistanceLabeler("fork.subgraph.distance");
		
		// to ensure that the start of the BFS traversal exists on the reverse graph
		// get the equal vertex on the reverse graph as specified join vertex belongs to original graph
		Vertex startVertex = (Vertex) joinVertex.getEqualVertex(graphCopy);
				
		// traverse reverse graph to check reachability
		distanceLabeler.labelDistances(graphCopy, startVertex);
		Set<Vertex> unreachableVertices = distanceLabeler.getUnivistedVertices();

		// Any vertex the search does not visit cannot reach the join, so the whole fork fails.
		// This includes the fork itself.
		if (unreachableVertices.size() > 0)
		{
			// join was not reached via the subgraph, issue violation
		    Object element = WatchPointGraphUtils.getElement(forkVertex);
		    ValidationMessageCode code = ValidationMessageCode.FORK_PATH_MISSING_JOIN;
			messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
			
			// set invalid status on supplied node
			decorator.setValue(false, forkVertex);
		}
	}
	
	/**
	 * validate a fork's subgraph nodes are not reached from outside 
	 * its subgraph and the join is not reached directly from the fork
	 * @param forkVertex
	 * @param joinVertex
	 * @param forkGraphVertices - set of all valid vertices belonging in fork subgraph
	 * @param labeler
	 * @param messages
	 * @param decorator 
	 */
	private void validateForkSubgraphDisjoint(Vertex forkVertex, Vertex joinVertex,
		Set<Vertex> forkGraphVertices, ForkPathLabeler labeler, List<ValidationMessage> messages,
		WatchPointDecorator<String, Boolean> decorator)
	{
		// Scans every predecessor of every subgraph vertex and stops at the first violation, so at
		// most one error is reported per fork.
		boolean valid = true;
		
		for (Vertex vertex : forkGraphVertices)
		{
			boolean forkNode = vertex.equals(forkVertex); 
			boolean joinNode = vertex.equals(joinVertex);
			
	        for (Object predecessorObj : vertex.getPredecessors())
	        {
	        	Vertex predecessor = (Vertex) predecessorObj;
	        	
	        	boolean inSubgraph = forkGraphVertices.contains(predecessor);
	        	
	        	if (forkNode)
	        	{
	        		// fork node must not be reached from inside its subgraph, except from the join
	        		if (inSubgraph && !predecessor.equals(joinVertex))
	        		{
	        			Object element = WatchPointGraphUtils.getElement(forkVertex);
	        			ValidationMessageCode code = ValidationMessageCode.FORK_REACHED_FROM_FORK_SUBGRAPH;
	        			messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
	        			
	        			valid = false;
	        			break;
	        		}
	        	}
	        	else
	        	{
	        		if (joinNode)
	        		{
	        			// A direct edge from the fork to the join means that branch has no nodes.
	        			if (predecessor.equals(forkVertex))
	        			{
	        				// indicates empty fork -> join branch
	        				Object element = WatchPointGraphUtils.getElement(forkVertex);
		        			ValidationMessageCode code = ValidationMessageCode.FORK_JOIN_PATH_EMPTY;
		        			messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
		        			
		        			valid = false;
		        			break;
	        			}
	        			else if (!inSubgraph)
	        			{
			        		// join should only be reached from nodes of its subgraph
	        				Object element = WatchPointGraphUtils.getElement(joinVertex);
			        		ValidationMessageCode code = ValidationMessageCode.JOIN_REACHED_OUTSIDE_FORK_SUBGRAPH;
			    			messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
			        		
			        		valid = false;
			        		break;
			        	}
	        		}
	        		else 
	        		{
	        			// other fork subgraph nodes must only be reached from nodes of the subgraph
		            	if (!inSubgraph)
		            	{
		            		Object element = WatchPointGraphUtils.getElement(forkVertex);
		            		ValidationMessageCode code = ValidationMessageCode.FORK_SUBGRAPH_REACHED_OUTSIDE_FORK_SUBGRAPH;
		        			messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
		            		
		            		valid = false;
		            		break;
		            	}
	        		}
	        	}
	        }
	        
	        if (!valid)
	        {
	        	// set invalid status on supplied node
	        	decorator.setValue(false, forkVertex);
	        	break;
	        }
		}
	}
	
	/**
	 * validate fork transitions don't reference each other's nodes
	 * @param forkVertex
	 * @param labeler
	 * @param messages
	 * @param decorator 
	 */
	private void validateForkTransitionsDisjoint(Vertex forkVertex, ForkPathLabeler labeler,
		List<ValidationMessage> messages, WatchPointDecorator<String, Boolean> decorator)
	{
		// Keeps the union of vertices reached by the branches seen so far. A vertex reached by two
		// branches counts as an overlap.
		Set<Vertex> vertices = new HashSet<Vertex>();
		
		boolean valid = true;
		
		for (Object transitionObj : forkVertex.getOutEdges())
		{
			Edge transition = (Edge) transitionObj;
			
			Set<Vertex> transitionVertices = labeler.getReachableVertices(transition);
			
			// has previous reachable vertices from other transitions been processed?
			if (vertices.size() != 0)
			{
				// check for duplicate vertex references
				for (Vertex dupCheckVertex : transitionVertices)
				{
					if (vertices.contains(dupCheckVertex))
					{
						Object element = WatchPointGraphUtils.getElement(forkVertex);
		        		ValidationMessageCode code = ValidationMessageCode.FORK_TRANSITIONS_OVERLAP_NODES;
		    			messages.add(new ValidationMessage(element, ValidationMessageType.Error, code));
		    			
		    			valid = false;
		    			// Only the inner loop ends here. The outer loop stops at the valid check
		    			// below.
		    			break;
					}
					else
					{
						vertices.add(dupCheckVertex);
					}
				}
			}
			else
			{
				vertices.addAll(transitionVertices);
			}

			if (!valid)
			{
				// set invalid status on supplied node
	        	decorator.setValue(false, forkVertex);
	        	break;
			}
		}
	}
	
    /**
     * Gets a candidate vertex best determined to be the fork's paired join.
     * Ideally only 1 vertex is mapped to the fork;
     * if not, just return the first vertex.
	 * @param forkVertex
	 * @param labeler
	 * @return the paired join vertex, or null if the fork has none
	 */
	private Vertex getJoinVertex(Vertex forkVertex, ForkPathLabeler labeler)
	{
		Vertex joinVertex = null;
		Set<Vertex> joinVertices = labeler.getJoinVertices(forkVertex);

	
		if (joinVertices != null && joinVertices.size() > 0)
		{
			// The first element in set iteration order is used, so with several joins the choice
			// is arbitrary.
			joinVertex = joinVertices.iterator().next();
		}
		return joinVertex;
	}
	
	/**
	 * get all relevant vertices belonging to subgraph, starting from the fork
	 * @param forkVertex
	 * @param labeler
	 * @return
	 */
	private Set<Vertex> getForkGraphVertices(Vertex forkVertex, ForkPathLabeler labeler)
	{
		Set<Vertex> vertices = new HashSet<Vertex>(); 
		
		// the fork node itself, its joins and all vertices reachable from it
		vertices.add(forkVertex);
		
		// Assumes the fork has a join set. Callers only reach this for forks that passed the
		// single-join check.
		vertices.addAll(labeler.getJoinVertices(forkVertex));
	    vertices.addAll(labeler.getReachableVertices(forkVertex));
		
	    return vertices;
	}	
}
