package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.common.xml.XmlAdapterFactory;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;
import org.w3c.dom.Element;

public class SemanticElementUtil {
	public static final String ADAPTER_KEY = "Adapter";
	public static final String ADAPTER_FACTORY_KEY = "AdapterFactory";
	public static final String SEMANTIC_ELEMENT_KEY = "SemanticElement";

	public static final String TRANSITION_PATH_SEPARATOR = "/";
	
	
	/**
	 * Create the Adapter/Manager mapping
	 * @param key the model key that is passed to the ModelManager
	 * @param xmlString an XML string representing the data model
	 * @param rootElement the ID of the root SemanticElement 
	 * @return a mapping for the Adapter, AdapterFactory and SemanticElement objects
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public static Map<String, Object> createSemanticElement(
			final String key, 
			final String xmlString,
			final String rootElement) throws UnsupportedEncodingException, IOException {
		// Declared outside the try so the finally block can release whatever model was obtained;
		// it stays null if getModelForRead throws, and then nothing is released.
		IStructuredModel model = null;
		
		try {
			IModelManager modelManager = null;
			IDOMModel domModel = null;
			IDOMDocument document = null;
			
			modelManager = ModelManagerImpl.getInstance();
			// Encoded as UTF-8, the XML default, so non-ASCII content does not depend on the JVM's
			// default encoding.
			InputStream inStream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
			// The model is taken for read and must be paired with releaseFromRead, which the
			// finally block always does once a model was obtained, even on an exception.
			model = modelManager.getModelForRead(key, inStream, null);
			domModel = (IDOMModel) model;
			document = domModel.getDocument();
			Element rootDocumentElement = document.getDocumentElement();
			SemanticElementFactory seFactory = new SemanticElementFactory("org.jbpm.gd.jpdl.editor");
			// rootElement is an ID known to the factory, for example
			// "org.jbpm.gd.jpdl.processDefinition" as passed by createWorkflowTemplate.
			SemanticElement element = seFactory.createById(rootElement);
			XmlAdapterFactory adapterFactory = new XmlAdapterFactory(document, seFactory);
			XmlAdapter adapter = adapterFactory.adapt(rootDocumentElement);
			// Populates the semantic element from the DOM root through the adapter, so the factory
			// and adapter must be built before this call.
			adapter.initialize(element);
			
	        // Take care of special case of source not being set
			if( element instanceof NodeElementContainer ){	        	
	        	// Only nodes directly in this container are visited; nested containers are not
	        	// descended into.
	        	setTransitionSources((NodeElementContainer) element);
	        }
			
			// Keyed by ADAPTER_KEY, ADAPTER_FACTORY_KEY and SEMANTIC_ELEMENT_KEY; read it back
			// with the getters below rather than raw keys.
			Map<String, Object> output = new HashMap<String, Object>();
			output.put(ADAPTER_KEY, adapter);
			output.put(ADAPTER_FACTORY_KEY, adapterFactory);
			output.put(SEMANTIC_ELEMENT_KEY, element);
			return output;
		} finally {
			if (model != null) {
				// Runs after the map is built, so the returned adapter and element remain in use
				// after the model has been released from read.
				model.releaseFromRead();
			}
		}
		
	}
	
	/**
	 * Creates the WorkflowTemplate instance
	 * @param key
	 * @param xmlString
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public static WorkflowTemplate createWorkflowTemplate(
			final String key, 
			final String xmlString) throws UnsupportedEncodingException, IOException {
		Map<String, Object> output = SemanticElementUtil.createSemanticElement(key, xmlString, "org.jbpm.gd.jpdl.processDefinition");
		// The cast assumes the factory maps the process definition ID to WorkflowTemplate;
		// otherwise a ClassCastException is thrown.
		return (WorkflowTemplate) output.get(SEMANTIC_ELEMENT_KEY);
	}
	
	/**
	 * Gets the Semantic element
	 * @param semanticElementOutputMap
	 */
	public static SemanticElement getSemanticElement(Map<String, Object> semanticElementOutputMap) {
		return (SemanticElement) semanticElementOutputMap.get(SemanticElementUtil.SEMANTIC_ELEMENT_KEY);
	}
	
	/**
	 * Gets the Adapter
	 * @param semanticElementOutputMap
	 */
	public static XmlAdapter getAdapter(Map<String, Object> semanticElementOutputMap) {
		return (XmlAdapter) semanticElementOutputMap.get(SemanticElementUtil.ADAPTER_KEY);
	}
	
	/**
	 * Gets the AdapterFactory
	 * @param semanticElementOutputMap
	 */
	public static XmlAdapterFactory getAdapterFactory(Map<String, Object> semanticElementOutputMap) {
		return (XmlAdapterFactory) semanticElementOutputMap.get(SemanticElementUtil.ADAPTER_FACTORY_KEY);
	}
	
	/**
	 * Sets each node as the source of its outgoing transitions
	 * @param container
	 */
	private static void setTransitionSources(NodeElementContainer container) {
		for( NodeElement node : container.getNodeElements() ){
			for( Transition transition : node.getTransitions() ){
				transition.setSource(node);
			}
		}
	}
}
