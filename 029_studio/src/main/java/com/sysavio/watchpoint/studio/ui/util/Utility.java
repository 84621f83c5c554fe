package com.sysavio.watchpoint.studio.ui.util;

import com.sysavio.watchpoint.studio.application.ApplicationProperties;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.editor.expression.ExpressionUtil;
import com.sysavio.watchpoint.studio.ui.model.AssignNode;
import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;
import com.sysavio.watchpoint.studio.ui.model.NodeGroup;
import com.sysavio.watchpoint.studio.ui.model.WPAbstractNode;
import com.sysavio.watchpoint.studio.ui.properties.DataType;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;
import com.sysavio.watchpoint.studio.validation.rules.expression.VariableExpressionValidator;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IFileEditorInput;
import org.jbpm.gd.jpdl.model.AbstractNode;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.osgi.framework.Bundle;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.service.ServiceErrorCode;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.editor.NodeDefinitionEditor;
import com.sysavio.watchpoint.studio.ui.editor.WatchPointTemplateEditor;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.view.ValidationErrorsView;
import com.sysavio.watchpoint.studio.usermgmt.UserManagementException;
import com.sysavio.watchpoint.studio.usermgmt.UserManager;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.part.NotationElementGraphicalEditPart;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.common.xml.XmlAdapterFactory;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.model.Task;
import org.jbpm.gd.jpdl.model.Variable;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Place to store reusable functions that are used across classes.
 *
 */
public final class Utility {
    private static final Logger logger = Logger.getLogger(Utility.class);
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final String PLUGIN_ID = "org.jbpm.gd.jpdl";
    private static final String ICONS_PATH = "icons/";
    public static final String TEMPLATE_EDITOR_ID = "org.jbpm.gd.jpdl.editor";
    public static final String NODEDEF_EDITOR_ID = "com.sysavio.jpdl.nodedefinitioneditor";
    public static final String RESOURCE_TYPE_EDITOR_ID = "com.sysavio.watchpoint.studio.ui.editor.ResourceTypeEditor";
    public static final String TEMPLATE_EXPLORER_ID = "com.sysavio.gd.TemplateExplorer";
    public static final String NODEDEF_EXPLORER_ID = "com.sysavio.gd.NodeDefinitionExplorer";
    public static final String VALIDATION_ERRORS_ID = "com.sysavio.gd.ValidationErrors";

    private static IWorkbenchWindow window;

    /**
     * Not instantiable.
     */
    private Utility() {
    }

    /**
     * Closes the given editor.
     * 
     * @param editorId
     *            Editor ID to close.
     * @param save
     *            If true, this will prompt the user to save any unsaved data.
     * @return True if successfully closed.
     */
    public static boolean closeEditor(String editorId, boolean save) {
        // With no window set or no active page there is nothing to close, so this counts as
        // success rather than failure.
        if (window == null || window.getActivePage() == null) {
            return true;
        } else {
            IEditorPart editor = getEditor(editorId);
            if (editor == null) {
                return true;
            }
            // Returns false when the user cancels the save prompt, leaving the editor open.
            return window.getActivePage().closeEditor(editor, save);
        }
    }

    /**
     * Returns the editor given the editorId.
     * 
     * @param editorId
     *            Editor ID to find.
     * @return Editor Part or null if not found.
     */
    public static IEditorPart getEditor(String editorId) {
        if (window == null || window.getActivePage() == null) {
            return null;
        } else {
            IEditorReference[] editorReferences = window.getActivePage().getEditorReferences();
            for (IEditorReference ref : editorReferences) {
                // Passing false means editors that were never restored are skipped, so a lazily
                // restored editor with the given id is not found here.
                IEditorPart editor = ref.getEditor(false);
                // Only the first matching editor is returned; if several editors share the id, any
                // others stay untouched.
                if (editor != null && editor.getEditorSite().getId().equals(editorId)) {
                    if (editor.getSite().getWorkbenchWindow().getActivePage() != null) {
                        return editor;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Returns a node element container from the given workbench part.
     * 
     * @param part
     *            Workbench part to get the NodeElementContainer from.
     * @return If part is not an editor, it will return null.
     */
    public static NodeElementContainer getNodeElementContainer(IWorkbenchPart part) {
        // Any part other than the two editor types, including null, yields null.
        NodeElementContainer container = null;
        if (part instanceof WatchPointTemplateEditor) {
            container = ((WatchPointTemplateEditor) part).getProcessDefinition();
        } else if (part instanceof NodeDefinitionEditor) {
            container = ((NodeDefinitionEditor) part).getNodeDefinition();
        }
        return container;
    }

    /**
     * Creates a workflow template dto.
     * 
     * @param id
     *            ID of the template.
     * @param version
     *            Current version of the template.
     * @param name
     *            Name of the template.
     * @param xml
     *            JPDL xml
     * @param gpdXml
     *            GPD xml
     * @return DTO
     */
    public static WorkflowTemplateDTO createTemplateDTO(long id, int version, String name, String xml, String gpdXml) {
        WorkflowTemplateDTO templateDTO = new WorkflowTemplateDTO();
        templateDTO.setId(id);
        templateDTO.setVersion(version);
        templateDTO.setName(name);
        templateDTO.setGpd(gpdXml);
        templateDTO.setXml(xml);
        return templateDTO;
    }

    /**
     * Creates a node definition dto.
     * 
     * @param id
     *            ID of the node definition.
     * @param name
     *            Name of the node definition.
     * @param xml
     *            JPDL xml.
     * @param gpdXml
     *            GPD xml.
     * @return DTO
     */
    public static NodeDefinitionDTO createNodeDefinitionDTO(long id, String name, String xml, String gpdXml) {
        NodeDefinitionDTO nodeDefinitionDTO = new NodeDefinitionDTO();
        nodeDefinitionDTO.setId(id);
        nodeDefinitionDTO.setName(name);
        nodeDefinitionDTO.setGpd(gpdXml);
        nodeDefinitionDTO.setXml(xml);
        return nodeDefinitionDTO;
    }

    /**
     * Returns the user name of the current logged in user.
     * 
     * @return Null if cannot get the user id.
     */
    public static String getUserName() {
        // Returns null both when the manager fails and when it reports no current user, so callers
        // cannot tell the two cases apart.
        String userId = null;
        try {
            UserManager userMgr = UserManager.getInstance();
            userId = userMgr.getCurrentUserId();
        } catch (UserManagementException e) {
            // The failure is only logged; callers get a null user id.
            logger.error("Failed to get the current User Id.");
        }
        return userId;
    }

    /**
     * Returns a DOM document from the given xml string.
     * 
     * @param xmlString
     *            XML String
     * @return DOM Document
     */
    public static Document getDOMDocumentFromString(String xmlString) {
        Document doc = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The text is read as characters, so the declared encoding of the XML does not apply.
            doc = db.parse(new InputSource(new StringReader(xmlString)));
        } catch (SAXException ex) {
            throw new UIException("Could not parse DOM document.", ex);
        } catch (IOException ex) {
            throw new UIException("Could not read from xml.", ex);
        } catch (ParserConfigurationException ex) {
            throw new UIException("Error in parser configuration.", ex);
        }
        return doc;
    }

    /**
     * Returns the XML string of the given DOM document.
     * 
     * @param doc
     *            DOM document
     * @return String
     */
    public static String getXMLFromDocument(Document doc) {
        StringWriter stringWriter = new StringWriter();
        try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();
            // Only the root element is serialized, so content outside it, such as comments before
            // the root, is dropped.
            DOMSource source = new DOMSource(doc.getDocumentElement());
            StreamResult result = new StreamResult(stringWriter);
            transformer.transform(source, result);
        } catch (TransformerException ex) {
            throw new UIException("Could not transform DOM document.", ex);
        }
        // Strips carriage returns that the transformer writes out as character references, so CRLF
        // text in the DOM comes back as plain LF-separated text.
        return stringWriter.getBuffer().toString().replaceAll("&#13;", "");
    }

    /**
     * Returns true if the given uid is an outgoing message.
     * 
     * @param uid
     *            UID
     * @return True if outgoing.
     */
    public static boolean isOutgoingMessage(String uid) {
        // The uid must have at least 4 characters, or substring throws; characters 2 and 3 are
        // compared with the configured system id.
        String workflowSystemId = ApplicationProperties.getInstance().get("WFS.ResourceType.SystemId").toString();
        // A uid whose system id matches this workflow system is incoming; any other is outgoing.
        // For example, with a system id of "WF", "ABWF..." is incoming.
        return !uid.substring(2, 4).equals(workflowSystemId);
    }

    /**
     * Returns the workbench window.
     * 
     * @return Window
     */
    public static IWorkbenchWindow getWindow() {
        return window;
    }

    /**
     * Sets the workbench window.
     * 
     * @param window
     *            Window
     */
    public static synchronized void setWindow(IWorkbenchWindow window) {
        // Only the setter is synchronized, so a reader may not see a newly set window from another
        // thread.
        Utility.window = window;
    }

    /**
     * Returns the image descriptor object from the given relative path.
     * 
     * @param relativePath
     *            Path to the image.
     * @return ImageDescriptor
     */
    public static ImageDescriptor getImageDescriptor(String relativePath) {
        return getImageDescriptor(PLUGIN_ID, relativePath);
    }

    /**
     * Returns the image at the given path from the registry, which creates it on first use and
     * disposes it with the registry.
     */
    public static Image getImage(ImageRegistry registry, String relativePath) {
        if (registry.getDescriptor(relativePath) == null) {
            registry.put(relativePath, getImageDescriptor(relativePath));
        }
        return registry.get(relativePath);
    }

    /**
     * Returns the image descriptor object from the given path, relative to the icons folder of the
     * given bundle.
     */
    public static ImageDescriptor getImageDescriptor(String pluginId, String relativePath) {
        try {
            // Icons are resolved relative to the root of the given bundle, under the icons folder.
            URL installURL = Platform.getBundle(pluginId).getEntry("/");
            URL url = new URL(installURL, ICONS_PATH + relativePath);
            return ImageDescriptor.createFromURL(url);
        } catch (MalformedURLException e) {
            throw new UIException("Could not open image at path " + ICONS_PATH + relativePath, e);
        }
    }

    /**
     * Handles the exception by displaying an error dialog.
     * 
     * @param errorMessage
     *            Message to show.
     * @param e
     *            Exception
     */
    public static void handleException(String errorMessage, Throwable e) {
        // The throwable is neither logged nor shown, so only the message reaches the user. This
        // must run on the UI thread, since Display.getCurrent() is null elsewhere.
        MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", errorMessage);
    }

    /**
     * Updates the validation errors view with the given validation errors. If
     * the validation errors view is closed and validation
     * messages are not null or empty, then it will open the view.
     * 
     * @param site
     *            Workbench site
     * @param messages
     *            Validation messages to add.
     */
    public static void updateValidationErrors(IWorkbenchPartSite site, List<ValidationMessage> messages) {
        IWorkbenchPage page = site.getWorkbenchWindow().getActivePage();
        if (page != null) {
            IViewPart view = null;
            try {
                // The view is opened only when there is something to show. An empty list only
                // updates a view that is already open, which clears it without popping it up.
                if (messages != null && messages.size() > 0) {
                    view = page.showView(Utility.VALIDATION_ERRORS_ID);
                } else {
                    view = page.findView(Utility.VALIDATION_ERRORS_ID);
                }
            } catch (PartInitException e) {
                throw new UIException("Error opening validation errors view.", e);
            }
            // Also covers a view that is not open (null), in which case nothing is updated.
            if (view instanceof ValidationErrorsView) {
                ((ValidationErrorsView) view).updateValidationMessages(messages);
            }
        }
    }

    /**
     * Returns the contained semantic element in the given object.
     * 
     * @param object
     *            Object to check.
     * @return SemanticElement
     */
    public static SemanticElement getContainedSemanticElement(Object object) {
        SemanticElement containedElement = null;
        // Graphical parts are checked first because their model is a notation element, not the
        // semantic element itself.
        if (object instanceof NotationElementGraphicalEditPart) {
            NotationElementGraphicalEditPart editPart = (NotationElementGraphicalEditPart) object;
            containedElement = editPart.getNotationElement().getSemanticElement();
        } else if (object instanceof EditPart) {
            EditPart editPart = (EditPart) object;
            Object modelElement = editPart.getModel();
            if (modelElement instanceof SemanticElement) {
                containedElement = (SemanticElement) modelElement;
            }
        }
        return containedElement;
    }

    /**
     * Constructs an XML adapter from the given XML stream.
     * 
     * @param fileName
     *            Name of the file (For logging purposes).
     * @param in
     *            XML Stream
     * @param elementFactory
     *            semantic element factory
     * @return XmlAdapter
     */
    public static synchronized XmlAdapter getAdapterFromStream(String fileName, InputStream in,
            SemanticElementFactory elementFactory) {
        XmlAdapter xmlAdapter;
        IStructuredModel model = null;
        try {
            // read with the JDK's parser: the structured model of the 2007 WST does not run on Eclipse 4
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);

            XmlAdapterFactory factory = new XmlAdapterFactory(document, elementFactory);
            xmlAdapter = (XmlAdapter) factory.adapt(document.getDocumentElement());

        } catch (SAXException | ParserConfigurationException e) {
            throw new UIException("Could not parse xml file " + fileName + ".", e);
        } catch (UnsupportedEncodingException e) {
            throw new UIException("Invalid encoding in xml file " + fileName + ".", e);
        } catch (IOException e) {
            throw new UIException("Could not read from xml file " + fileName + " to create model.", e);
        } finally {
            if (model != null) {
                model.releaseFromRead();
            }
        }
        return xmlAdapter;
    }

    /**
     * Constructs an XML adapter from the given xmlString.
     * 
     * @param xmlString
     *            XML String
     * @param elementFactory
     *            semantic element factory
     * @return XmlAdapter
     */
    public static synchronized XmlAdapter getAdapterFromString(String xmlString, SemanticElementFactory elementFactory) {
        XmlAdapter xmlAdapter;
        IStructuredModel model = null;
        try {
            // Encoded explicitly as UTF-8 so the bytes match the usual default declaration of the
            // XML text.
            ByteArrayInputStream in = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);

            XmlAdapterFactory factory = new XmlAdapterFactory(document, elementFactory);
            xmlAdapter = (XmlAdapter) factory.adapt(document.getDocumentElement());

        } catch (SAXException | ParserConfigurationException e) {
            throw new UIException("Could not parse xml.", e);
        } catch (UnsupportedEncodingException e) {
            throw new UIException("Invalid encoding in xml.", e);
        } catch (IOException e) {
            throw new UIException("Could not read from xml to create model.", e);
        } finally {
            if (model != null) {
                model.releaseFromRead();
            }
        }
        return xmlAdapter;
    }

    /**
     * Reports the exception to user.
     * 
     * @param headerMessage
     *            Message that will identify what is being processed.
     * @param e
     *            Exception
     */
    public static void reportError(String headerMessage, Exception e) {
        // For example, with header "Save failed" the text is "Save failed", two line breaks,
        // "Reason(s):", then a line break before the reasons.
        String errorMessage = headerMessage + LINE_SEPARATOR + LINE_SEPARATOR + "Reason(s):" + LINE_SEPARATOR;
        if (e instanceof ServiceValidationException) {
            List<ValidationMessage> validationMessages = ((ServiceValidationException) e).getValidationMessages();
            if (validationMessages != null && !validationMessages.isEmpty()) {
                StringBuffer errorMessageStrBuf = new StringBuffer();
                for (ValidationMessage validationMessage : validationMessages) {
                    try {
                        // A failure to load or format one message is reported inline, so the
                        // remaining messages are still listed.
                        errorMessageStrBuf.append(ValidationMessages.getInstance().getMessage(validationMessage));
                        errorMessageStrBuf.append(LINE_SEPARATOR);
                    } catch (Exception e1) {
                        String subExceptionErrorMessage = "Could not read validation message "
                                + validationMessage.getCode() + " from property file.";
                        errorMessageStrBuf.append(subExceptionErrorMessage);
                        errorMessageStrBuf.append(LINE_SEPARATOR);
                    }
                }
                errorMessage += errorMessageStrBuf.toString();
            } else {
                errorMessage += e.getMessage();
            }

        } else if (e instanceof ServiceException) {
            ServiceException se = (ServiceException) e;
            ServiceErrorCode code = se.getServiceErrorCode();
            // This replaces the whole text, dropping the header; it becomes null if the code has
            // no entry in ServiceErrors.
            errorMessage = ServiceErrors.getInstance().getProperty(code.getCode());
        } else {
            errorMessage += e.getMessage();
        }

        logger.error("Failure in UI: " + errorMessage, e);
        // Must run on the UI thread, since Display.getCurrent() is null on other threads.
        MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", errorMessage);
    }

    /**
     * Get the variables from the given Node Element Container.
     * 
     * @param container
     *            Node Element Container to extract the variables.
     * @return List of WPVariables
     */
    public static List<WPVariable> getVariables(NodeElementContainer container) {
        List<WPVariable> wpVariables = new ArrayList<WPVariable>();
        if (container instanceof WorkflowTemplate) {
            WorkflowTemplate temp = (WorkflowTemplate) container;
            StartState startState = temp.getStartState();
            if (startState != null) {
                Task task = startState.getTask();
                if (task != null) {
                    // Every controller variable of a template is assumed to be a WPVariable; any
                    // other type throws ClassCastException.
                    for (Variable variable : task.getController().getVariables()) {
                        wpVariables.add((WPVariable) variable);
                    }
                    return wpVariables;
                }
            }
        } else if (container instanceof NodeDefinition) {
            NodeDefinition nodeDefinition = (NodeDefinition) container;

            // New variables carrying only the mapped name are returned, so changing them does not
            // affect the node definition.
            for (WPVariable var : nodeDefinition.getVariables()) {
                WPVariable tempVar = new WPVariable();
                tempVar.setName(var.getMappedName());
                wpVariables.add(tempVar);
            }
            return wpVariables;
        }
        // Reached for other container types or a template with no start state or task; an empty
        // list is returned, never null.
        return wpVariables;
    }

    /**
     * Get the active editor in the main window. If you did not call
     * setWindow(), then this will return null.
     * 
     * @return Active IEditorPart
     */
    public static IEditorPart getActiveEditor() {
        if (window != null && window.getActivePage() != null) {
            return window.getActivePage().getActiveEditor();
        } else {
            return null;
        }
    }

    /**
     * Returns the object as the given type, or null when it is not of that type.
     */
    public static <T> T get(Object object, Class<T> type) {
        return type.isInstance(object) ? type.cast(object) : null;
    }

    /**
     * Returns the DOM document of an XML string.
     */
    public static Document getDocumentFromString(String xmlString) {
        return getDOMDocumentFromString(xmlString);
    }

    /**
     * Returns the system id of the resource type that a message UID belongs to. A UID is the source system id, the
     * destination system id (two characters each), the message id and the deployment key; the workflow system is
     * one of the two ends, the resource type the other.
     */
    public static String getSystemIDByMessageUID(String uid) {
        if (uid == null || uid.length() < 4) {
            return null;
        }
        String workflowSystemId = ApplicationProperties.getInstance().get("WFS.ResourceType.SystemId").toString();
        String source = uid.substring(0, 2);
        return source.equals(workflowSystemId) ? uid.substring(2, 4) : source;
    }

    /**
     * The workflow template that holds a node, at any depth; null when the node is not in a template.
     */
    public static WorkflowTemplate getTemplate(NodeElement node) {
        for (NodeElementContainer container = getParent(node); container != null; container = getParent(container)) {
            if (container instanceof WorkflowTemplate) {
                return (WorkflowTemplate) container;
            }
        }
        return null;
    }

    /**
     * The nearest node definition that holds a node; null when there is none.
     */
    public static NodeDefinition getNodeDefinition(NodeElement node) {
        for (NodeElementContainer container = getParent(node); container != null; container = getParent(container)) {
            if (container instanceof NodeDefinition) {
                return (NodeDefinition) container;
            }
        }
        return null;
    }

    /**
     * The container of a node definition: its template or super state.
     */
    public static NodeElementContainer getTemplateOrSuperState(NodeDefinition nodeDefinition) {
        return nodeDefinition.getParent();
    }

    /**
     * The node group (super state) that holds a node definition, or null.
     */
    public static NodeGroup getNodeGroup(NodeDefinition nodeDefinition) {
        return nodeDefinition.getParent() instanceof NodeGroup ? (NodeGroup) nodeDefinition.getParent() : null;
    }

    /** the container that holds an element, or null */
    private static NodeElementContainer getParent(Object element) {
        if (element instanceof WPAbstractNode) {
            return ((WPAbstractNode) element).getParent();
        }
        if (element instanceof AbstractNode) {
            return ((AbstractNode) element).getParent();
        }
        return null;
    }

    /**
     * The workspace path of the file that holds a node: the template file, or the node definition file when the
     * node is not in a template. An open editor of that template or node definition gives its file; otherwise
     * the studio's index is asked by name.
     */
    public static String getTemplateLocation(NodeElement node) {
        NodeElementContainer root = getTemplate(node);
        if (root == null) {
            root = node instanceof NodeDefinition ? (NodeDefinition) node : getNodeDefinition(node);
            while (root instanceof NodeDefinition && getNodeDefinition((NodeDefinition) root) != null) {
                root = getNodeDefinition((NodeDefinition) root);
            }
        }
        if (root == null) {
            return null;
        }
        if (root instanceof WorkflowTemplate && ((WorkflowTemplate) root).getLocation() != null) {
            return ((WorkflowTemplate) root).getLocation();
        }
        if (window != null && window.getActivePage() != null) {
            for (IEditorReference reference : window.getActivePage().getEditorReferences()) {
                IEditorPart editor = reference.getEditor(false);
                if (editor != null && getNodeElementContainer(editor) == root
                        && editor.getEditorInput() instanceof IFileEditorInput) {
                    return ((IFileEditorInput) editor.getEditorInput()).getFile().getFullPath().toPortableString();
                }
            }
        }
        if (root instanceof WorkflowTemplate) {
            List<WorkflowTemplateDTO> templates = ServiceFactory.createFactory().createWorkflowTemplateService()
                    .getTemplateByName(((WorkflowTemplate) root).getName());
            return templates == null || templates.isEmpty() ? null : templates.get(0).getPath();
        }
        for (NodeDefinitionDTO dto : ServiceFactory.createFactory().createNodeDefinitionService().getAllNodeDefinitions()) {
            if (dto.getName() != null && dto.getName().equals(((NodeDefinition) root).getName())) {
                return dto.getPath();
            }
        }
        return null;
    }

    /**
     * The variables that a node sees: those of the template or node definition that holds it.
     */
    public static List<WPVariable> getVariables(NodeElement node) {
        NodeElementContainer container = getTemplate(node);
        if (container == null) {
            container = getNodeDefinition(node);
        }
        return getVariables(container);
    }

    /**
     * The variables of the template or node definition shown in a part, sorted by name.
     */
    public static List<WPVariable> getSortedVariables(IWorkbenchPart part) {
        List<WPVariable> variables = getVariables(getNodeElementContainer(part));
        Collections.sort(variables, new Comparator<WPVariable>() {
            public int compare(WPVariable first, WPVariable second) {
                return String.valueOf(first.getName()).compareTo(String.valueOf(second.getName()));
            }
        });
        return variables;
    }

    /**
     * The names of the variables, in order.
     */
    public static String[] toNameArray(List<? extends Variable> variables) {
        String[] names = new String[variables.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = variables.get(i).getName();
        }
        return names;
    }

    /**
     * The semantic element that a selection shows, or null.
     */
    public static SemanticElement getSemanticElement(ISelection selection) {
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            return getContainedSemanticElement(((IStructuredSelection) selection).getFirstElement());
        }
        return null;
    }

    public static AssignNode getAssignNode(ISelection selection) {
        return get(getSemanticElement(selection), AssignNode.class);
    }

    public static ManualTaskNode getManualTaskNode(ISelection selection) {
        return get(getSemanticElement(selection), ManualTaskNode.class);
    }

    /**
     * The project of the file an editor edits, or null.
     */
    public static IProject getProjectFromEditor(IEditorPart editor) {
        if (editor != null && editor.getEditorInput() instanceof IFileEditorInput) {
            return ((IFileEditorInput) editor.getEditorInput()).getFile().getProject();
        }
        return null;
    }

    /**
     * The first name "variable1", "variable2", ... that no row of the table's first column holds.
     */
    public static String getNextAvailableVariableName(Table table) {
        java.util.Set<String> names = new java.util.HashSet<String>();
        for (TableItem item : table.getItems()) {
            names.add(item.getText(0));
        }
        int runner = 1;
        while (names.contains("variable" + runner)) {
            runner++;
        }
        return "variable" + runner;
    }

    /**
     * Whether a file exists at the workspace path.
     */
    public static boolean isFileExist(String path) {
        return path != null && ResourcesPlugin.getWorkspace().getRoot().findMember(path) != null;
    }

    /**
     * The name of the resource type that the resource type descriptor (plugin.xml) at the path declares, or null.
     */
    public static String readResourceTypeName(String path) throws CoreException {
        Document document = readFile(path);
        String name = evaluate("//extension/parameter[@id='name']/@value", document);
        return name == null || name.length() == 0 ? null : name;
    }

    /**
     * The message UID of the message node definition at the path (its auto task's send, else receive), or null.
     */
    public static String readMessageNodeUid(String path) throws CoreException {
        Document document = readFile(path);
        if (!"nodeDefinition".equals(document.getDocumentElement().getNodeName())
                || document.getElementsByTagName("super-state").getLength() > 0) {
            return null;
        }
        String uid = evaluate("/nodeDefinition/auto-task//send", document).trim();
        if (uid.length() == 0) {
            uid = evaluate("/nodeDefinition/auto-task//receive", document).trim();
        }
        return uid.length() == 0 ? null : uid;
    }

    /**
     * The name of the super state node definition at the path, or null when the file holds none.
     */
    public static String readSuperstateName(String path) throws CoreException {
        Document document = readFile(path);
        if (!"nodeDefinition".equals(document.getDocumentElement().getNodeName())
                || document.getElementsByTagName("super-state").getLength() == 0) {
            return null;
        }
        return document.getDocumentElement().getAttribute("name");
    }

    private static String evaluate(String expression, Document document) throws CoreException {
        try {
            return XPathFactory.newInstance().newXPath().evaluate(expression, document);
        } catch (XPathExpressionException e) {
            throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, expression, e));
        }
    }

    /** the XML document of the file at a workspace path (as DataCollectionManager keys its entries) */
    private static Document readFile(String path) throws CoreException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return dbf.newDocumentBuilder().parse(ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path)).getLocation().toFile());
        } catch (Exception e) {
            throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Could not read " + path, e));
        }
    }

    /**
     * The start state of the template at a workspace path.
     */
    public static StartState extractStartState(String path) {
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path));
        try {
            InputStream in = file.getContents();
            try {
                java.util.Scanner scanner = new java.util.Scanner(in, file.getCharset()).useDelimiter("\\A");
                String xml = scanner.hasNext() ? scanner.next() : "";
                return SemanticElementUtil.createWorkflowTemplate(xml).getStartState();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new UIException("Could not read the template " + path + ".", e);
        }
    }

    /**
     * The version of the studio bundle; empty outside the platform.
     */
    public static String getCurrentStudioVersion() {
        if (!Platform.isRunning()) {
            return "";
        }
        Bundle bundle = Platform.getBundle(PLUGIN_ID);
        return bundle != null ? bundle.getVersion().toString() : "";
    }

    /**
     * The names of the variables that a script uses, among the given ones; the script is parsed as the body of a
     * method that declares them, with the project's class path.
     */
    public static Set<String> getUsedVariablesInScript(IProject project, DataType returnType, String script,
            Variable[] variables) {
        VariableExpressionValidator validator = new VariableExpressionValidator();
        validator.setProject(project);
        if (returnType != null) {
            validator.setReturnType(returnType);
        }
        validator.setContextVariables(ExpressionUtil.toJavaVariableStr(Arrays.asList(variables)));
        return validator.validateExpression(script == null ? "" : script);
    }

    /**
     * The problems that compiling a script over the given variables reports.
     */
    public static IProblem[] isScriptValid(IProject project, DataType returnType, String script, Variable[] variables) {
        VariableExpressionValidator validator = new VariableExpressionValidator();
        validator.setProject(project);
        if (returnType != null) {
            validator.setReturnType(returnType);
        }
        validator.setContextVariables(ExpressionUtil.toJavaVariableStr(Arrays.asList(variables)));
        validator.validateExpression(script == null ? "" : script);
        return validator.getProblems();
    }
}
