package com.sysavio.watchpoint.studio.validation.graph;

import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.utils.UserData;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jbpm.gd.jpdl.model.Fork;
import org.jbpm.gd.jpdl.model.Join;

/**
 * This class takes a graph and labels all of the "fork" paths.
 */
public class ForkPathLabeler {

	public static final String DEFAULT_FORK_NEST_LEVEL_KEY = "fork.NestLevel";
	public static final String DEFAULT_JOIN_VERTICES_KEY   = "fork.JoinVertices";
	public static final String DEFAULT_REACHABLE_VERTICES_KEY  = "fork.reachableVertices";	
	public static final String DEFAULT_FORK_VERTICES_KEY   = "join.ForkVertices";
	
	private String forkNestLevelKey;
	private String joinVerticesKey;
	private String reachableVerticesKey;
	private String forkVerticesKey;
	
	private WatchPointDecorator<String,Integer> nestLevelDecorator;
	private WatchPointDecorator<String,Set<Vertex>> joinVerticesDecorator;
	private WatchPointDecorator<String,Set<Vertex>> reachableVerticesDecorator;
	private WatchPointDecorator<String,Set<Vertex>> forkVerticesDecorator;
	
	private Set<Vertex> forkVertices;
	private Set<Vertex> joinVertices;
	private IWatchPointGraph graph;

	/**
	 * Creates a ForkPathLabeler using default keys to identify each label.
	 */
	public ForkPathLabeler() {
		this(null,null,null,null);
	}
	
	/**
	 * Create a ForkPathLabeler using extended keys for labels.
	 * @param forkNestLevelKey the key used to label the fork nesting level
	 * at the fork vertex.
	 * @param joinVerticesKey the key used to label the join vertices at each
	 * fork edge.
	 * @param reachableVerticesKey the key used to label the vertices reachable
	 * through each fork edge.
	 * @param forkVerticesKey the key used to label the fork vertices at each
	 * join vertex.
	 */
	public ForkPathLabeler(String forkNestLevelKey,
			String joinVerticesKey, String reachableVerticesKey,
			String forkVerticesKey) {
		
		this.forkNestLevelKey      = (forkNestLevelKey != null) 
									  ? forkNestLevelKey
									  : DEFAULT_FORK_NEST_LEVEL_KEY;
		this.joinVerticesKey       = (joinVerticesKey != null)
									  ? joinVerticesKey
									  : DEFAULT_JOIN_VERTICES_KEY;
		this.reachableVerticesKey  = (reachableVerticesKey != null)
									  ? reachableVerticesKey
									  : DEFAULT_REACHABLE_VERTICES_KEY;
		this.forkVerticesKey       = (forkVerticesKey != null)
									  ? forkVerticesKey
									  : DEFAULT_FORK_VERTICES_KEY;
		
		nestLevelDecorator          = new WatchPointDecorator<String,Integer>(
				                          this.forkNestLevelKey,
				                          UserData.SHARED);
		
		joinVerticesDecorator       = new WatchPointDecorator<String,Set<Vertex>>(
				                          this.joinVerticesKey,
				                          UserData.SHARED);
		
		reachableVerticesDecorator   = new WatchPointDecorator<String,Set<Vertex>>(
                                          this.reachableVerticesKey,
                                          UserData.SHARED);
		
		forkVerticesDecorator       = new WatchPointDecorator<String,Set<Vertex>>(
                                          this.forkVerticesKey,
                                          UserData.SHARED);
	}
	
	/**
	 * @return the digraph that was used to label the fork paths.
	 */
	public IWatchPointGraph getGraph() {
		return graph;
	}
	
	/**
	 * @return the set of vertices identified as fork vertices.
	 */
	public Set<Vertex> getForkVertices() {
		return forkVertices;
	}
	
	/**
	 * @return the set of vertices identified as join vertices.
	 */
	public Set<Vertex> getJoinVertices() {
		return joinVertices;
	}
	
	/**
	 * Return the list of join vertices associated with the fork vertex.
	 * @param forkVertex the fork vertex in question.
	 * @return the set of join vertices associated with the fork vertex.
	 */
	public Set<Vertex> getJoinVertices(Vertex forkVertex) {
		return joinVerticesDecorator.getValue(forkVertex);
	}
	
	/**
	 * Returns the set of reachable vertices on all edges of the fork vertex.
	 * @param forkVertex the fork vertex in question.
	 * @return the set of reachable vertices associated with the fork vertex.
	 */
	public Set<Vertex> getReachableVertices(Vertex forkVertex) {
		return reachableVerticesDecorator.getValue(forkVertex);
	}
	
	/**
	 * Return the list of join vertices associated with the fork edge.
	 * @param forkEdge the specific fork edge in question.
	 * @return the set of join vertices reachable from this edge.
	 */
	public Set<Vertex> getJoinVertices(Edge forkEdge) {
		return joinVerticesDecorator.getValue(forkEdge);
	}
	
	/**
	 * Return the set of vertices reachable from this edge.
	 * @param forkEdge the specific fork edge in question.
	 * @return the set of reachable vertices.
	 */
	public Set<Vertex> getReachableVertices(Edge forkEdge) {
		return reachableVerticesDecorator.getValue(forkEdge);
	}
	
	/**
	 * Return the set of fork vertices paired with this join vertex.
	 * @param joinVertex the specific join vertex in question.
	 * @return the set of fork vertices from which this join vertex is reached.
	 */
	public Set<Vertex> getForkVertices(Vertex joinVertex) {
		return forkVerticesDecorator.getValue(joinVertex);
	}
	
	/**
	 * Return the nest level of the fork vertex.
	 * @param forkVertex the fork vertex in question.
	 * @return the nesting level of the fork, or 1 if not nested.
	 */
	public int getForkNestLevel(Vertex forkVertex) {
		return nestLevelDecorator.getValue(forkVertex).intValue();
	}
	
	/**
	 * Label the paths in the graph caused by fork tokens.
	 * @param graph the graph to examine.
	 */
	public void labelForkPaths(IWatchPointGraph graph) {
		initialize(graph);
		// Forks are processed in hash set order, so a nested fork's nest level may be raised by an
		// outer fork's walk after its own edges were labeled; the stored level only ever grows.
		for (Iterator i = forkVertices.iterator(); i.hasNext(); ) {
			Vertex next = (Vertex) i.next();
			Set reachableVertices = reachableVerticesDecorator.getValue(next);
			Set joinVertices    = joinVerticesDecorator.getValue(next);
			Set edges           = next.getOutEdges();
			
			for (Iterator r = edges.iterator(); r.hasNext(); ) {
				Edge forkEdge = (Edge) r.next();
				labelForkTransition(next,forkEdge);
				// The per-edge sets are unioned into the fork's own sets, so the fork-level labels
				// cover every outgoing path.
				reachableVertices.addAll(reachableVerticesDecorator.getValue(forkEdge));
				joinVertices.addAll(joinVerticesDecorator.getValue(forkEdge));
			}
			// Each join reached from this fork records the fork, building the reverse join-to-fork
			// mapping.
			for (Iterator j = joinVertices.iterator(); j.hasNext(); ) {
				Vertex joinVertex = (Vertex) j.next();
				Set<Vertex> forkVertices = forkVerticesDecorator.getValue(joinVertex);
				forkVertices.add(next);
			}
				
		}
	}
	
	/**
	 * Initialize the instance state for this graph, find all of the fork and
	 * join vertices in the graph.  
	 * @param graph the graph to scan for forks and joins.
	 */
	protected void initialize(IWatchPointGraph graph) {
		// Labels from a previous run stay on the vertices; only vertices found as forks or joins
		// here get fresh empty sets, so calling this again resets their state.
		this.graph = graph;
		forkVertices = new HashSet<Vertex>();
		joinVertices = new HashSet<Vertex>();
		Set vertices = graph.getVertices();
		for (Iterator i = vertices.iterator(); i.hasNext(); ) {
			Vertex v = (Vertex) i.next();
			Object element = WatchPointGraphUtils.getElement(v); 			
			if (element instanceof Fork) {
				forkVertices.add(v);
				// Every fork starts at level 1; nested forks are raised to a higher level later,
				// during the path walk.
				nestLevelDecorator.setValue(1,v);
				joinVerticesDecorator.setValue(
						new HashSet<Vertex>(),v); 
				reachableVerticesDecorator.setValue(
						new HashSet<Vertex>(),v);
				Set edges = v.getOutEdges();
				for (Iterator r = edges.iterator(); r.hasNext(); ) {
					Edge edge = (Edge) r.next();
					// Each outgoing edge needs its own empty sets before the walk, because
					// VertexVisitorState adds into these exact set objects.
					joinVerticesDecorator.setValue(new HashSet<Vertex>(),edge);
					reachableVerticesDecorator.setValue(new HashSet<Vertex>(),edge);					
				}
			} else if (element instanceof Join) {
				joinVertices.add(v);
				forkVerticesDecorator.setValue(new HashSet<Vertex>(),v);
			}
		}
	}
	
	/**
	 * This method labels the reachable join vertices at each edge.
	 * @param forkVertex the distant ancestor of each vertex that is labeld.
	 * @param forkEdge the specific edge that is being labeled.
	 */
	protected void labelForkTransition(Vertex forkVertex, Edge forkEdge) {
		Vertex firstVertex = forkEdge.getOpposite(forkVertex);
		// The state writes straight into the edge's sets, so the two setValue calls after the walk
		// store the same objects back.
		VertexVisitorState state = new VertexVisitorState(forkVertex,forkEdge);
		visitVertex(firstVertex,state);
		this.joinVerticesDecorator.setValue(state.joinVertices,forkEdge);
		this.reachableVerticesDecorator.setValue(state.reachableVertices,forkEdge);
	}
	
	/**
	 * Depth-first walk from a fork edge. A join at the starting level ends the path and is
	 * recorded; a join at a deeper level closes one inner fork and the walk continues past it.
	 */
	private void visitVertex(Vertex vertex, VertexVisitorState state) {
		
		// Abort if we reach a node that has been visited
		if (state.reachableVertices.contains(vertex)) {
			return;
		}
		// Abort if we return to the fork vertex itself
        if (vertex.equals(state.forkVertex)) {
        	return;
        }
        Object element = WatchPointGraphUtils.getElement(vertex);
		if (element instanceof Join) {
			// A matching join is recorded but not added to the reachable set, and nothing past it
			// is walked.
			if (state.currentNestLevel == state.startNestLevel) {
				state.joinVertices.add(vertex);
       		    return;
			} else {
				--state.currentNestLevel;
			}
		} else if (element instanceof Fork) {
			// Entering an inner fork goes one level deeper. The inner fork keeps the deepest level
			// any walk reaches it at, for example 2 when it is reached from a level-1 fork.
			++state.currentNestLevel;
			int nestLevel = nestLevelDecorator.getValue(vertex).intValue();
			if (state.currentNestLevel > nestLevel) {
				nestLevelDecorator.setValue(state.currentNestLevel,vertex);
			}
		}
	
		state.reachableVertices.add(vertex);
		
		// Save the current nest level
		int currentNestLevel = state.currentNestLevel;
		for (Iterator i = vertex.getSuccessors().iterator(); i.hasNext(); ) {
			Vertex successor = (Vertex) i.next();
			visitVertex(successor,state);
			// Each successor branch starts from the level at this vertex, so a join on one branch
			// does not change the level seen by its siblings.
			state.currentNestLevel = currentNestLevel;
		}
	}
	
	/**
	 * States for the vertex vistor.
	 */
	private class VertexVisitorState {
		/**
		 * These are the fork edge's own label sets, shared with the edge instead of copied.
		 */
		private Set<Vertex> joinVertices;
		private Set<Vertex> reachableVertices;
		private Vertex forkVertex;
		private int     currentNestLevel;
		private int     startNestLevel;
		VertexVisitorState(Vertex forkVertex, Edge forkEdge) {
			this.forkVertex = forkVertex;
			this.joinVertices = joinVerticesDecorator.getValue(forkEdge);
			this.reachableVertices = reachableVerticesDecorator.getValue(forkEdge);
			this.startNestLevel = nestLevelDecorator.getValue(forkVertex);
			this.currentNestLevel = this.startNestLevel;
		}
		
	}

}
