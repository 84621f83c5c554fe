/*
 * Turns an XML string into a jBPM designer semantic element whose kind is picked by an id known to
 * SemanticElementFactory. createSemanticElement parses the string into a DOM, creates an empty
 * element for the id and lets a DOM adapter fill it from the root element. The adapter, its
 * factory and the element are returned together in a map under the three key constants. The typed
 * wrappers and getters only pick an entry from that map and cast it.
 */
package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.xml.SimpleDOMAdapterFactory;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.common.xml.XmlAdapterFactory;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SemanticElementUtil {
	
	/**
	 * Keys of the map returned by createSemanticElement; the getters below read the same keys.
	 */
	public static final String ADAPTER_KEY			= "Adapter";
	public static final String ADAPTER_FACTORY_KEY	= "AdapterFactory";
	public static final String SEMANTIC_ELEMENT_KEY	= "SemanticElement";
	
	public static final String TRANSITION_PATH_SEPARATOR	= "/";
	
	/**
	 * The string is encoded as UTF-8 bytes before parsing. Parse and creation failures propagate
	 * to the caller as plain exceptions.
	 */
	public static Map<String, Object> createSemanticElement(String xmlString, String semanticElementId) throws Exception{		
		DocumentBuilderFactory dbFactory	= DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or load external DTDs
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder dBuilder			= dbFactory.newDocumentBuilder();
		
		Document doc						= dBuilder.parse(new ByteArrayInputStream(xmlString.getBytes("UTF-8")));
		
		Element rootElement					= doc.getDocumentElement();
		
		// Element kinds are resolved by this factory, so semanticElementId must be one it can
		// create.
		SemanticElementFactory seFactory	= new SemanticElementFactory("org.jbpm.gd.jpdl.editor");
		
		SemanticElement element				= seFactory.createById(semanticElementId);
		
		// The adapter factory shares doc and seFactory, so adapting the root links the element to
		// the parsed document.
		XmlAdapterFactory adapterFactory	= new SimpleDOMAdapterFactory(doc, seFactory);
		
		XmlAdapter adapter					= adapterFactory.adapt(rootElement);
		// initialize fills element from the root element's XML. setTransitionSources reads the
		// nodes this produces, so it must come after.
		adapter.initialize(element);
		
		//..::
		//	Link each transition ( Transition.source ) to its source node
		//::..
		
		if((element instanceof NodeElementContainer) == true){
			// Elements that are not node containers skip this step.
			setTransitionSources((NodeElementContainer)element);
		}
		
		Map<String, Object> output		= new HashMap<String, Object>();
		
		output.put(ADAPTER_KEY, adapter);
		output.put(ADAPTER_FACTORY_KEY, adapterFactory);
		output.put(SEMANTIC_ELEMENT_KEY, element);
		
		return output;
	}
	
	public static WorkflowTemplate createWorkflowTemplate(String xmlString) throws Exception{
		// The id selects the process definition kind, and the cast assumes that kind is a
		// WorkflowTemplate; any other type throws ClassCastException.
		Map<String, Object> output		= createSemanticElement(xmlString, "org.jbpm.gd.jpdl.processDefinition");
		
		return (WorkflowTemplate)output.get(SemanticElementUtil.SEMANTIC_ELEMENT_KEY);
	}
	
	public static NodeDefinition createNodeDefinition(String xml) throws Exception{
		// Same pattern with the node definition id, cast to NodeDefinition.
		Map<String, Object> output		= createSemanticElement(xml, "com.sysavio.watchpoint.studio.nodeDefinition");
		
		return (NodeDefinition)output.get(SEMANTIC_ELEMENT_KEY);
	}
	
	/**
	 * Each getter reads one entry from the map returned by createSemanticElement; a map without
	 * that key gives null.
	 */
	public static SemanticElement getSemanticElement(Map<String, Object> semanticElementOutputMap){
		return (SemanticElement)semanticElementOutputMap.get(SEMANTIC_ELEMENT_KEY);
	}
	
	public static XmlAdapter getAdapter(Map<String, Object> semanticElementOutputMap){
		return (XmlAdapter)semanticElementOutputMap.get(ADAPTER_KEY);
	}
	
	public static XmlAdapterFactory getAdapterFactory(Map<String, Object> semanticElementOutputMap){
		return (XmlAdapterFactory)semanticElementOutputMap.get(ADAPTER_FACTORY_KEY);
	}
	
	/**
	 * Sets each transition's source to the node that lists it. Only direct children of the
	 * container are visited, with no recursion into nested containers.
	 */
	private static void setTransitionSources(NodeElementContainer container){
		NodeElement[] nodeElements	= container.getNodeElements();
		
		for(NodeElement node : nodeElements){
			Transition[] transitions	= node.getTransitions();
			
			for(Transition transition : transitions){
				transition.setSource(node);
			}
		}
	}
}
