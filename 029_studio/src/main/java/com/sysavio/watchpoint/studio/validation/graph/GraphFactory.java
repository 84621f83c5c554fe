package com.sysavio.watchpoint.studio.validation.graph;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import edu.uci.ics.jung.graph.DirectedEdge;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseEdge;
import edu.uci.ics.jung.graph.impl.SimpleDirectedSparseVertex;
import edu.uci.ics.jung.utils.GraphUtils;
import edu.uci.ics.jung.utils.UserData;

import java.util.HashSet;
import java.util.Set;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.SuperState;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * This class is used to create a graph representation of various JPDL elements.
 */
public class GraphFactory {

	/**
	 * Hidden constructor.
	 */
	protected GraphFactory() {
	}
	
	/**
	 * Create an instance of the class.
	 */
	public static GraphFactory createFactory() {
		return new GraphFactory();
	}
	
	/**
	 * Create a vertex and edge structure representing the JPDL elements in the
	 * argument.
	 * @param objectToGraph the object to map into a graph structure.
	 * @return the graph that reflects the vertex and edge structure for the JPDL elements.
	 */
	public IWatchPointGraph createGraph(Object objectToGraph) {
		IWatchPointGraph graph = null;
		if (objectToGraph instanceof WorkflowTemplate) {
			// Both graph types are built the same way, since both template and node definition are
			// node containers.
			graph = new WorkflowTemplateGraph();
			buildGraph((WorkflowTemplate) objectToGraph,graph);
		} else if (objectToGraph instanceof NodeDefinition) { 
			graph = new NodeDefinitionGraph();
			buildGraph((NodeDefinition) objectToGraph,graph);
		} else {
			// Any other type, or null, is rejected instead of giving back an empty graph.
			String objDesc = (objectToGraph == null)
			                 ? "a null object."
			                 : "an object of type: " + objectToGraph.getClass().getName() + ".";
			throw new IllegalArgumentException("Cannot build a graph for " + objDesc);
		}
		return graph;
	}
	
	/**
	 * Return a reverse copy of the argument graph, i.e., every edge is replaced
	 * by one in the opposite direction.  The reversed edges carry no elements.
	 * @param graph the graph to copy.
	 * @return the copy of the supplied graph where each edge reverses the order of vertices.  
	 */
	public <T extends IWatchPointGraph> T createReverseGraph(T graph) {
		// The reverse is built on a copy, so the edges of the argument graph are not changed.
		T graphCopy = (T) graph.copy();
		Set<DirectedEdge> edges = graphCopy.getEdges();
		Set<DirectedEdge> reversedEdges = new HashSet<DirectedEdge>();
		for (DirectedEdge edge : edges) {
			// Reversed edges are made with a null element, so they carry no transition, as the
			// contract says.
			reversedEdges.add(createEdge(edge.getDest(),edge.getSource(),null));
		}
		// Edges are all gathered first and then removed in one pass, so the edge set is not
		// changed while it is being iterated.
		GraphUtils.removeEdges(graphCopy,edges);
		GraphUtils.addEdges(graphCopy,reversedEdges);
		return graphCopy;
	}
	
	/**
	 * Populate the graph with vertices in edges using the the NodeElementContainer.
	 * @param nodeContainer the container whose nodes and transitions are graphed.
	 * @param graph the graph to populate.
	 */
	private void buildGraph(NodeElementContainer nodeContainer, IWatchPointGraph graph) {
		NodeElement[] nodes    = nodeContainer.getNodeElements(); 
		// A null node array is treated as an empty container.
		int           numNodes = (nodes != null) ? nodes.length : 0;
		
		// Store the container as the graph's element
		graph.addUserDatum(IWatchPointGraph.ELEMENT_KEY,nodeContainer,UserData.SHARED);
		
		// Create all of the vertices.
		Vertex[] vertices = new Vertex[numNodes];
		for (int i = 0; i < numNodes; i++) {
			vertices[i] = createVertex(nodes[i]);
			graph.addVertex(vertices[i]);
		}
		
		// Add all of the edges.
		for (int i = 0; i < numNodes; i++) {
			addEdges(graph,vertices[i],nodes[i],"");
		}
	}
	
	/**
	 * Add the edges of a node's transitions. A transition into a super state ("group/Name") ends at
	 * the super state, and the transitions that leave a super state from a node inside it ("../Name")
	 * start at the super state.
	 * @param source the vertex of the node, or of the super state that holds it.
	 * @param up the path from the node's super state up to the graphed container ("" or "../").
	 */
	private void addEdges(IWatchPointGraph graph, Vertex source, NodeElement node, String up) {
		Transition[] transitions = node.getTransitions();
		int          numTrans    = (transitions != null) ? transitions.length : 0;
		for (int t = 0; t < numTrans; t++) {
			Transition transition = transitions[t];
			String nodeName = transition.getTo();
			// A transition between the nodes inside a super state is no edge of this graph.
			if (!nodeName.startsWith(up)) {
				continue;
			}
			// findVertex returns null when no node has this name, and such a transition adds
			// no edge.
			Vertex destination = findVertex(graph,
					nodeName.substring(up.length()).split(SemanticElementUtil.TRANSITION_PATH_SEPARATOR)[0]);
			// Only one edge is kept per ordered pair of nodes; a second transition to the same
			// target is dropped, together with its element.
			if (destination != null && !destination.isSuccessorOf(source)) {
				graph.addEdge(createEdge(source,destination,transition));
			}
		}
		if (node instanceof SuperState) {
			for (NodeElement inner : ((SuperState) node).getNodeElements()) {
				addEdges(graph,source,inner,up + "../");
			}
		}
	}
	
	/**
	 * Creates a vertex that points to the argument.
	 * @param element the element to store in the vertex.
	 * @return a vertex where the argument element is shared.
	 */
	private Vertex createVertex(Object element) {
		Vertex vertex = new SimpleDirectedSparseVertex();
		vertex.addUserDatum(IWatchPointGraph.ELEMENT_KEY,element,UserData.SHARED);
		return vertex; 
	}
	
	/**
	 * Crate an edge, storing the argument element in the new edge.
	 * @param source the source vertex.
	 * @param destination the destination vertex.
	 * @param element the element to store in the edge.
	 * @return a DirectedEdge with the shared element.
	 */
	private DirectedEdge createEdge(Vertex source, Vertex destination, Object element) {
		DirectedEdge edge = new DirectedSparseEdge(source,destination);
		if (element != null) {
			edge.addUserDatum(IWatchPointGraph.ELEMENT_KEY,element,UserData.SHARED);
		}
		return edge;
	}
	
	/**
	 * Return the vertex in the graph that references the element element 
	 * with the provided name.
	 * @param graph the graph to search
	 * @param name the name of the element to search for.
	 * @return the vertex that has the element with the supplied name, null if none match.
	 */
	private Vertex findVertex(IWatchPointGraph graph, String name) {
		Vertex result = null;
		for (Vertex vertex : (java.util.Set<Vertex>)graph.getVertices()) {
			NodeElement node = (NodeElement) vertex.getUserDatum(IWatchPointGraph.ELEMENT_KEY);
			// Vertices with no element or no name never match.
			String vertexElementName = (node != null) ? node.getName() : null;
			if (vertexElementName != null && vertexElementName.equals(name)) {
				result = vertex;
				break;
			}
		}
		return result;
	}
}
