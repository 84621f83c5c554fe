/*
 * Creates a node definition from XML templates bundled beside this class and opens it in the node
 * definition editor. On finish, the base wizard checks the name through the node definition
 * service, opens the helper views, closes node definition editors and then calls setupEditor.
 * setupEditor builds a DTO from two generated documents, the node definition and its graphical
 * layout. Both templates are chosen by the type selected on the page. It writes the DTO to the
 * file system, opens the workspace file with a non-persisted input and selects the file. Message
 * node types use single-node templates, and every other type uses the superstate templates.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.editor.NonPersistableFileEditorInput;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.util.ServiceErrors;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.xml.NodeDefinitionDomAdapter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 
 * The new wizard for creating a Node Definition
 * 
 */
public class NewNodeDefinitionWizard extends AbstractWatchPointWizard
{
    //////////////////////////////////////////////////////////////////////////////    
    // Constants
    //////////////////////////////////////////////////////////////////////////////
    private static final String INITIAL_GPD_XML = "initialGPD.xml";
    private static final String INITIAL_NODE_DEFINITION_XML = "initialNodeDefinition.xml";
    private static final String INITIAL_SUPERSTATE_NODE_DEFINITION_XML = "initialSuperStateNodeDefinition.xml";
    private static final String INITIAL_SINGLE_NODE_GPD_XML = "initialSingleNodeGPD.xml";
    /**
     * Selects the name attribute of the first node element. Only the single-node layout template
     * is searched with it, and the attribute is set to the new definition name.
     */
    private static final String AUTO_TASK_NODE_NAME = "//node[1]/@name";
    //////////////////////////////////////////////////////////////////////////////
    // Class members
    //////////////////////////////////////////////////////////////////////////////

    /**
     * The wizard page that gathers the node definition name.
     */
    private NewNodeDefinitionWizardPage page;
    
    /**
     * Constructor.
     */
    public NewNodeDefinitionWizard()
    {
        // The type string appears in the base class's duplicate message, giving "A Node Definition
        // with this name already exists."
        super("Node Definition");
        
        setWindowTitle("New WatchPoint Node Definition");
    }
    
    /**
     * {@inheritDoc}
     */
    public void addPages()
    {
        page = new NewNodeDefinitionWizardPage();
        addPage(page);
    }

    protected boolean isNameDuplicate(String name)
    {
    	// A true result makes the base performFinish show an error on the page and return false
    	// before any view, editor or file is touched.
    	return ServiceFactory.createFactory().createNodeDefinitionService().nameExists(name);
    }
    
    protected void closeEditor()
    {
    	// Called by the base performFinish after the views are opened and before setupEditor opens
    	// the new editor.
    	Utility.closeEditor("com.sysavio.jpdl.nodedefinitioneditor", true);
    }
    
    protected WizardPage getCurrentPage()
    {
    	return page;
    }
    
    protected boolean setupEditor()
    {
        // The window is recorded in Utility only when none is set yet, so an existing one is kept.
        if (Utility.getWindow() == null)
        {
            Utility.setWindow(getActiveWorkbenchWindow());
        }
        
        NodeDefinitionDTO nodeDefinitionDTO;
        
        try
        {
            // Any failure while loading or transforming the templates shows a dialog and returns
            // false before anything is written.
            nodeDefinitionDTO = createInitialDTO();
        }
        catch (Exception e) 
        {    
            MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", 
                                    "Error initializing WatchPoint node definition editor.");
            
            return false;
        }
        
        // valueOf throws IllegalArgumentException if the page's type string is not the name of a
        // NodeDefinitionType constant.
        nodeDefinitionDTO.setType(NodeDefinitionType.valueOf(page.getType()));
        
        nodeDefinitionDTO.setResourceType(page.getResourceType());
        
        // The node definition's files are written before the editor is opened; a save failure
        // throws a UIException and nothing is opened. The resource-type builder indexes the files.
        saveNodeDefinition(nodeDefinitionDTO);
        
        // The DTO path is resolved against the workspace root to obtain the file handle used for
        // the editor input and the selection.
        IFile gpdFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(nodeDefinitionDTO.getPath()));
        
        try
        {
        	// The editor input is not persisted, so the editor is not reopened at the next start.
        	IDE.openEditor(getActivePage(), new NonPersistableFileEditorInput(gpdFile, nodeDefinitionDTO),
        			     "com.sysavio.jpdl.nodedefinitioneditor");
        }
        catch (PartInitException e)
        {
        	MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", "Error initializing WatchPoint node definition editor.");
        	
        	return false;
        }
        
        // The file is revealed in the active window only after the editor has opened.
        BasicNewResourceWizard.selectAndReveal(gpdFile, getActiveWorkbenchWindow());
        
        return true;
    }
    
    protected String getObjectName()
    {
    	return page.getNodeDefinitionName();
    }
    
    /**
     * Parses the template through a DOM adapter bound to a fresh model element. The name and
     * resource type are set on the model after initialize binds it, and the document owning the
     * adapter's node is serialized.
     */
    private String createInitialNodeDefinition(String nodeDefName, long resTypeID)
    {
    	// Message node definitions use their own initial template; every other type uses the
    	// superstate template.
    	String xmlFileName = NodeDefinitionType.valueOf(page.getType()) == NodeDefinitionType.MessageNode ? INITIAL_NODE_DEFINITION_XML : INITIAL_SUPERSTATE_NODE_DEFINITION_XML;
    	
        SemanticElementFactory elementFactory = new SemanticElementFactory("com.sysavio.jpdl.nodedefinitioneditor");
    	
        NodeDefinition nodeDefinition = (NodeDefinition)elementFactory.createById("com.sysavio.watchpoint.studio.nodeDefinition");
    	
        NodeDefinitionDomAdapter nodeDefinitionDomAdapter = 
        	(NodeDefinitionDomAdapter)Utility.getAdapterFromStream(xmlFileName, 
        			                                               getClass().getResourceAsStream(xmlFileName),
        			                                               elementFactory);
        
        nodeDefinitionDomAdapter.initialize(nodeDefinition);
        
        nodeDefinition.setName(nodeDefName);
        
        nodeDefinition.setResourceType(resTypeID);
        
    	return Utility.getXMLFromDocument(nodeDefinitionDomAdapter.getNode().getOwnerDocument());    	
    }

    private String createInitialGpdInfo(String nodeDefName) throws Exception
    {        
        // This uses the same type test as the template choice in createInitialNodeDefinition, so
        // both documents come from matching template families.
        String gpdFileName = NodeDefinitionType.valueOf(page.getType()) == NodeDefinitionType.MessageNode ? INITIAL_SINGLE_NODE_GPD_XML : INITIAL_GPD_XML;
    	
    	DocumentBuilderFactory domFactory =  DocumentBuilderFactory.newInstance();
        // Namespace-aware parsing is set before the builder is created, because it applies only to
        // builders made afterwards.
        domFactory.setNamespaceAware(true);
        DocumentBuilder builder = domFactory.newDocumentBuilder();
           
        Document doc = builder.parse(getClass().getResourceAsStream(gpdFileName));
        
        if (NodeDefinitionType.valueOf(page.getType()) == NodeDefinitionType.MessageNode)
        {
	        XPath xpath = XPathFactory.newInstance().newXPath();
	        
	        XPathExpression expr = xpath.compile(AUTO_TASK_NODE_NAME);
	        
	        Node nameAttribute = (Node)expr.evaluate(doc, XPathConstants.NODE);
	        
	        // If the template has no node element, the document is returned unchanged.
	        if(nameAttribute != null)
	        {
    		    nameAttribute.setNodeValue(nodeDefName);
	        }
        }
        
        return Utility.getXMLFromDocument(doc);
    }

    private NodeDefinitionDTO createInitialDTO() throws Exception
    {
        // The id is passed as -1. The name is read from the page for the DTO and for both
        // documents, so all three carry the same value.
        return Utility.createNodeDefinitionDTO(-1L, getObjectName(), createInitialNodeDefinition(getObjectName(), page.getResourceType().getId()),
                											   createInitialGpdInfo(getObjectName()));
    }
    
    private void saveNodeDefinition(NodeDefinitionDTO nodeDefinitionDTO)
    {
    	try
    	{
    		ServiceFactory.createFactory().createNodeDefinitionService().createNodeDefinitionInFileSystem(nodeDefinitionDTO);
    	}
		catch (ServiceValidationException e)
		{
			// Validation messages are pushed to the active part's site before the exception is
			// raised, so they remain visible after setupEditor aborts.
			Utility.updateValidationErrors(getActivePage().getActivePart().getSite(), e.getValidationMessages());
			
            throw new UIException("The node definition is invalid, can not save.", e);
		}
		catch (ServiceException e)
		{
			// The service error code is turned into a display message by looking it up in the
			// ServiceErrors properties.
			throw new UIException(ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode()), e);
		}    	
    }
}
