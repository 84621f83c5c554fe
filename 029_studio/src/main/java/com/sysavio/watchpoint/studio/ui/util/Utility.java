package com.sysavio.watchpoint.studio.ui.util;

import com.sysavio.watchpoint.studio.application.ApplicationProperties;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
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
            // getBytes() uses the platform default charset, so non-ASCII text can be garbled if
            // the XML declares a different encoding.
            doc = db.parse(new ByteArrayInputStream(xmlString.getBytes()));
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
        try {
            // Icons are resolved relative to the root of the bundle named by PLUGIN_ID, under the
            // icons folder.
            URL installURL = Platform.getBundle(PLUGIN_ID).getEntry("/");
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
                    view = (IViewPart) page.showView(Utility.VALIDATION_ERRORS_ID);
                } else {
                    view = (IViewPart) page.findView(Utility.VALIDATION_ERRORS_ID);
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
            // The shared model is locked for reading. The finally block must always release it, or
            // the model manager keeps the model alive.
            model = ModelManagerImpl.getInstance().getModelForRead("adapter", in, null);

            // Model is in structured format, someone needs to do some tricks to
            // get to the DOM
            IDOMModel domModel = null;
            domModel = (IDOMModel) model;

            XmlAdapterFactory factory = new XmlAdapterFactory(domModel.getDocument(), elementFactory);
            // The adapter is built before the model is released in finally, so it must not depend
            // on the model staying open afterward.
            xmlAdapter = (XmlAdapter) factory.adapt(domModel.getDocument().getDocumentElement());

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
            model = ModelManagerImpl.getInstance().getModelForRead("adapter", in, null);

            // Model is in structured format, someone needs to do some tricks to
            // get to the DOM
            IDOMModel domModel = null;
            domModel = (IDOMModel) model;

            XmlAdapterFactory factory = new XmlAdapterFactory(domModel.getDocument(), elementFactory);
            xmlAdapter = (XmlAdapter) factory.adapt(domModel.getDocument().getDocumentElement());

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
}
