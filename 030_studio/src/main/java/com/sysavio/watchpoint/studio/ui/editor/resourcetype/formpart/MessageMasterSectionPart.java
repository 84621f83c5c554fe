/*
 * Builds and drives the Messages table of the resource type editor: it lists the resource type's
 * messages with UID, name and a time-out read from each message node's XML, and lets the user
 * create or delete messages, writing each change to the file system at once. populateSectionData
 * first rebuilds nodesTimeout by parsing every MessageNode's XML, then sets the viewer input; the
 * content and label providers read that map, so it must be filled before setInput. Create opens a
 * MessageWizard, builds a node definition DTO from two bundled XML templates, saves the node and
 * the resource type, and reloads the persisted copy. Delete removes the node definition whose name
 * matches the message, asking first if it is referenced, then removes the message and its
 * resources/adaptor folder, saves and reloads.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.service.INodeDefinitionService;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ReferenceDeletionException;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditorInput;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.util.ServiceErrors;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer;
import com.sysavio.watchpoint.studio.ui.wizard.MessageWizard;
import com.sysavio.watchpoint.studio.ui.xml.NodeDefinitionDomAdapter;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;
import com.sysavio.watchpoint.studio.util.XMLDocumentUtility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.statushandlers.StatusManager;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The Class MessageMasterSectionPart is the controller for the
 * Messages section in resource type editor.
 */
public class MessageMasterSectionPart extends ResourceTypeSectionPart 
{
    /**
     * Column positions shared by initializeMessagesTable and the switch in getColumnText; the two
     * must stay in agreement or a column shows another field's text.
     */
    private static final int MESSAGE_UID_INDEX = 0;
    private static final int MESSAGE_NAME_INDEX = 1;
    private static final int MESSAGE_TIMEOUT_INDEX = 2;

    TableViewer   messagesTableViewer;
    Table         messagesTable;

    TableColumn   nameColumn;
    TableColumn   uidColumn;
    TableColumn   timeoutColumn;

    Composite     buttonComposite;
    Button        createButton;
    Button        deleteButton;

    Label         createInfoLabel, infoLabel;

    /**
     * Resource names loaded relative to this class with getResourceAsStream, so the XML templates
     * must sit in this class's package on the classpath.
     */
    private static final String INITIAL_SINGLE_NODE_GPD_XML = "initialSingleNodeGPD.xml";
    private static final String INITIAL_NODE_DEFINITION_XML = "initialNodeDefinition.xml";
    /**
     * Selects the name attribute of the first node element in document order; createInitialGpdInfo
     * overwrites it with the message name.
     */
    private static final String AUTO_TASK_NODE_NAME = "//node[1]/@name";
    
    // tracks time-out for a given message node
    // mapping: (send or receive message UID -> dueDate)
    private Map<String, String> nodesTimeout;

    /**
     * Instantiates a new messages master section part.
     *
     * @param parentPart the parent editor part.
     * @param parent the parent composite
     * @param toolkit the toolkit to use
     * @param style the create-time style bits
     */
    public MessageMasterSectionPart(IEditorPart parentPart, Composite parent,
            FormToolkit toolkit, int style) 
    {
        super(parentPart, parent, toolkit, style);
    }

    @Override
    protected void createSectionClientControls(IManagedForm managedForm) 
    {
        FormToolkit toolkit = managedForm.getToolkit();       

        // The table is created before the button row and the labels, so it is the first child of
        // sectionClient and takes the first cell of the grid set in initializeSectionClientLayout.
        initializeMessagesTable(managedForm);

        buttonComposite = toolkit.createComposite(sectionClient);
        toolkit.paintBordersFor(buttonComposite);

        createButton = toolkit.createButton(buttonComposite, "Create...", SWT.PUSH);
        deleteButton = toolkit.createButton(buttonComposite, "Delete", SWT.PUSH);

        // ButtonPressListener dispatches on the event source, so each button gets its own instance
        // but both route through the same identity check.
        createButton.addSelectionListener(new ButtonPressListener());
        deleteButton.addSelectionListener(new ButtonPressListener());

        String createInfoText = "* Messages cannot be created if Adaptor Type is not set.";
        createInfoLabel = toolkit.createLabel(sectionClient, createInfoText);

        // The platform line separator splits the note onto two lines in the label.
        String infoText = new StringBuilder("* Messages that are created or deleted are instantly saved, ")
                .append(System.getProperty("line.separator"))
                .append("the Resource Type does not need to be saved explicitly.")
                .toString();

        infoLabel = toolkit.createLabel(sectionClient, infoText);
    }

    /**
     * Initialize messages table.
     *
     * @param managedForm the managed form
     */
    private void initializeMessagesTable(IManagedForm managedForm)
    {
        FormToolkit toolkit = managedForm.getToolkit();

        // SWT.SINGLE allows one selected row, which fits isDeleteAllowed and
        // deleteSelectedMessage, both of which look only at getFirstElement.
        int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION;
        
        messagesTable = toolkit.createTable(sectionClient, style);

        toolkit.paintBordersFor(messagesTable);

        uidColumn = new TableColumn(messagesTable, SWT.LEFT, MESSAGE_UID_INDEX);
        uidColumn.setText("Message UID");
        uidColumn.setToolTipText("Message UID");
        uidColumn.setResizable(true);
        uidColumn.setMoveable(false);
        uidColumn.setWidth(110);

        nameColumn = new TableColumn(messagesTable, SWT.LEFT, MESSAGE_NAME_INDEX);
        nameColumn.setText("Message Name");
        nameColumn.setToolTipText("Message Name");
        nameColumn.setResizable(true);
        nameColumn.setMoveable(false);
        nameColumn.setWidth(220);

        timeoutColumn = new TableColumn(messagesTable, SWT.LEFT, MESSAGE_TIMEOUT_INDEX);
        timeoutColumn.setText("Time Out");
        timeoutColumn.setToolTipText("Time Out");
        timeoutColumn.setResizable(true);
        timeoutColumn.setMoveable(false);
        timeoutColumn.setWidth(198);

        messagesTable.setHeaderVisible(true);
        // Only draws the sort arrow on the name column; the actual row order comes from the
        // comparator set below.
        messagesTable.setSortColumn(nameColumn);
        messagesTable.setSortDirection(SWT.UP);
        messagesTable.setTopIndex(0);
        messagesTable.setLinesVisible(true);

        messagesTableViewer = new TableViewer(messagesTable);
        messagesTableViewer.setLabelProvider(new MessageLabelProvider());
        messagesTableViewer.setContentProvider(new MessageContentProvider());
        messagesTableViewer.addSelectionChangedListener(new MessageSelectionChangedListener());
        // The default ViewerComparator orders rows by the label provider's getText, which returns
        // the message name, so rows match the arrow on the name column.
        messagesTableViewer.setComparator(new ViewerComparator());
    }

    @Override
    protected void initializeSectionClientLayout(IManagedForm managedForm) 
    {
        sectionClient.setLayout(createGridLayout(1, false));

        // The table fills the width and takes no extra vertical space; it asks for 300 pixels of
        // height and is never squeezed below 150.
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.minimumHeight = 150;
        gridData.heightHint = 300;
        gridData.widthHint = 500;

        messagesTable.setLayoutData(gridData);

        buttonComposite.setLayoutData(createGridData());
        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        rowLayout.fill = true;
        rowLayout.pack = false;
        rowLayout.marginBottom = 0;
        rowLayout.marginTop = 0;
        rowLayout.marginRight = 0;
        rowLayout.marginLeft = 0;
        rowLayout.spacing = 5;

        buttonComposite.setLayout(rowLayout);

        createButton.setLayoutData(new RowData());
        deleteButton.setLayoutData(new RowData());

        // Both info labels get the table's width at the time this method runs as their width hint,
        // so their long text is laid out to that width rather than widening the section.
        int labelWidth = messagesTable.getSize().x;

        gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        gridData.widthHint = labelWidth;
        gridData.horizontalSpan = 2;
        createInfoLabel.setLayoutData(gridData);

        gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        gridData.widthHint = labelWidth;
        gridData.horizontalSpan = 2;
        infoLabel.setLayoutData(gridData);
    }

    @Override
    protected void populateSectionData() 
    { 
        // fetch the time-out for all message nodes        
        populateNodesTimeoutMap();
        // Must follow populateNodesTimeoutMap: setting the input calls getElements, which reads
        // nodesTimeout, and on the first population that field is still null until the map is
        // built.
        messagesTableViewer.setInput(input);

        // If a row is still selected after the new input, the selection is re-broadcast so other
        // parts listening on the managed form show that message's new data.
        ISelection selection = messagesTableViewer.getSelection();

        if (!selection.isEmpty()) 
        {
        	getManagedForm().fireSelectionChanged(this, selection);
        }
    }

    /**
     * Fetch time-out for all message nodes.
     */
    private void populateNodesTimeoutMap()
    {
        // A fresh map on each population, so time-outs of nodes deleted since the last refresh do
        // not linger in the table.
        nodesTimeout = new HashMap<String, String>();
        // The local cast shadows the inherited input field; any other input type throws
        // ClassCastException here.
        ResourceTypeEditorInput input = (ResourceTypeEditorInput) this.input;
        ResourceType resourceType = input.getResourceType();
        for (NodeDefinitionDTO nodeDTO : resourceType.getNodes()) 
        {
            if (nodeDTO.getType().equals(NodeDefinitionType.MessageNode) == true)
            {
                // The call returns nothing; its effect is the entry it may add to nodesTimeout.
                getNodeDefinitionUID(nodeDTO.getXml());
            }
        }
    }

    /**
     * Fetch node definition uid from node xml.
     *
     * @param xmlString the xml string
     */
    private void getNodeDefinitionUID(String xmlString)
    {
        try {
            Document doc = XMLDocumentUtility.loadXml(xmlString);

            XPath xpath = XPathFactory.newInstance().newXPath();

            Element e = doc.getDocumentElement();
            // A STRING evaluation yields the text of the first matching element in document order,
            // or an empty string when none matches; trimming turns text such as " M42 " into "M42"
            // so it can match a message UID.
            String sendNodeUID = (String)xpath.evaluate("//action/send", e, XPathConstants.STRING);
            sendNodeUID = sendNodeUID.trim();

            String receiveNodeUID = (String)xpath.evaluate("//action/receive", e, XPathConstants.STRING);
            receiveNodeUID = receiveNodeUID.trim();

            // The due date is kept as written; getColumnText trims it when it is displayed.
            String timeOut = (String)xpath.evaluate("//event/create-timer/@duedate", e, XPathConstants.STRING);

            // Nodes without a timer due date add no entry, so their Time Out cell stays blank.
            if ((timeOut != null) && (!timeOut.isEmpty()))
            {
                // The send UID wins over the receive UID; for example send "" and receive "R7"
                // gives key "R7", while send "S1" and receive "R7" gives "S1". A later node with
                // the same key overwrites the earlier time-out.
                String key = sendNodeUID.isEmpty() ? receiveNodeUID : sendNodeUID;
                nodesTimeout.put(key, timeOut);
            }

        } catch (Exception e) {
            // A parse or XPath failure shows one error per failing node; the loop in
            // populateNodesTimeoutMap continues with the next node.
            Status status = new Status(Status.ERROR, "WatchPoint Studio",
                    Status.ERROR, "Error fetching UID", e);
            StatusManager.getManager().handle(status, StatusManager.SHOW);
        }
    }
	
    @Override
    protected void setWidgetPermissions() 
    {
        // Disable the buttons if the resource is read-only
        final boolean isEditable = isInputEditable();
        // When the input is read-only both stay disabled, because updateButtonStatus returns
        // early; when editable, updateButtonStatus narrows each button by its own rule.
        createButton.setEnabled(isEditable);
        deleteButton.setEnabled(isEditable);

        updateButtonStatus();
    }

    /**
     * Update button status.
     */
    private void updateButtonStatus() 
    {
        if (!isInputEditable()) {
            return;
        }

        // Create depends on the adaptor type, delete on the current table selection.
        createButton.setEnabled(isCreateAllowed());
        deleteButton.setEnabled(isDeleteAllowed());
    }

    /**
     * Checks if creating a message is allowed.
     *
     * @return true | false
     */
    private boolean isCreateAllowed() 
    {
        if (!isInputEditable())
        {
            return false;
        }

        // adaptorType cannot be none
        ResourceTypeEditorInput adapter = null;
        AdaptorType adaptorType = null;

        // When the input does not adapt to ResourceTypeEditorInput, adaptorType stays null and
        // creation is refused.
        adapter = input.getAdapter(ResourceTypeEditorInput.class);
        if (adapter != null)
        {
            adaptorType = adapter.getResourceType().getAdaptorType();
        }

        // A message needs an adaptor type that is set and not NONE, which is the rule stated by
        // createInfoLabel.
        if ((adaptorType != null) && (adaptorType != AdaptorType.NONE))
        {
            return true;
        } 
        else
        {
            return false;
        }
    }

    /**
     * Checks if is delete allowed.
     *
     * @return true | false
     */
    private boolean isDeleteAllowed() 
    {
        if (!isInputEditable())
        {
            return false;
        }

        IStructuredSelection selection = getTableSelection();
        // With no row selected getFirstElement returns null, so delete stays disabled until a row
        // is picked.
        Object selectedObject = selection.getFirstElement();

        if (selectedObject != null) 
        {
            return true;
        } 
        else 
        {
            return false;
        }
    }

    /**
     * Gets the table selection.
     *
     * @return the table selection
     */
    private IStructuredSelection getTableSelection() 
    {
        ISelection selection = messagesTableViewer.getSelection();
        // A TableViewer reports structured selections, so the cast holds for this viewer.
        return (IStructuredSelection) selection;
    }

    /**
     * Selection listener for the Messages table. 
     */
    private class MessageSelectionChangedListener implements ISelectionChangedListener 
    {
        public void selectionChanged(SelectionChangedEvent event) 
        {
            ISelection selection = event.getSelection();

            IManagedForm managedForm = getManagedForm();
            // Buttons are updated before the form broadcast, so the delete button already reflects
            // the row just picked when other parts react.
            updateButtonStatus();
            managedForm.fireSelectionChanged(MessageMasterSectionPart.this, selection);
        }
    }

    /**
     * Opens the wizard to create a new message.
     */
    private void createNewMessage() 
    {
        // Checked again at press time; if creation is no longer allowed the buttons are resynced
        // and nothing else happens.
        if (!isCreateAllowed()) {
            updateButtonStatus();
            return;
        }

        ResourceTypeEditorInput adapter = 
        input.getAdapter(ResourceTypeEditorInput.class);

        if ((adapter == null) ||
                (adapter.getPersistedResourceType() == null)) 
        {
            return;
        }

        // The wizard and all saves below work on the persisted resource type, not the working copy
        // the table shows.
        MessageWizard messageWizard = new MessageWizard (adapter.getPersistedResourceType());
        WizardDialog dialog = new WizardDialog (getSection().getShell(), messageWizard);
        dialog.open();

        // Cancelling the wizard leaves the adapter, files and views untouched.
        if (dialog.getReturnCode() != WizardDialog.OK) {
            return;
        }

        String timeout = messageWizard.getTimeout();
        Message message = messageWizard.getMessage();

        // add the newly created message node.
        adapter.addCreatedMessage(message);

        // The message was recorded on the adapter before any file write, and nothing below removes
        // it, so it stays recorded even when a save fails.
        ResourceType resourceType = adapter.getPersistedResourceType();
        
        try 
        {
            // Order matters: the node definition file is written first, then the resource type,
            // and only then is the resource type re-read from disk so the editor's persisted copy
            // reflects both writes.
            NodeDefinitionDTO dto = createInitialDTO (resourceType, message, timeout); 
            ServiceFactory.createFactory().createNodeDefinitionService().
            createNodeDefinitionInFileSystem(dto);

            // Get the service to update the resource type
            IResourceTypeService rtService =
            ServiceFactory.createFactory().createResourceTypeService();

            // pass in the resourceType object
            rtService.updateResourceTypeInFileSystem(resourceType);

            // fetch the updated resource type from the file system
            ResourceType updated = rtService.getResourceTypeFromFileSystem(resourceType.getProjectName());
            // A failed reload is reported, but the explorer views are still refreshed.
            if (updated != null) 
            {
                adapter.updatePersistedResourceType(updated);
            } 
            else 
            {
                // error updating the resource type
                Utility.reportError("Error updating resource type", null);
            }
            
            // refresh the explorer views
            refreshViews();
        } 
        catch (ServiceException e) 
        {
            // The service error code is mapped to a user message; execution then falls through to
            // markStale.
            Utility.handleException(
                            ServiceErrors.getInstance().
                            getProperty (e.getServiceErrorCode().getCode()), e);
        } 
        catch (Exception e) 
        {
            // Any other failure shows a generic error and returns before markStale.
            MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", "Failed to create Message Node");
            return;
        }        

        // Reached after success and after a ServiceException, not after other failures.
        markStale();
    }

    /**
     * Refresh views.
     */
    protected void refreshViews()
    {
        // Refresh the Model explorer
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // findView returns null when the view is not open in the active page, so each refresh is
        // skipped for views that are closed.
        IViewPart part = page.findView("com.sysavio.gd.ResourceTypeExplorer");
        if(part != null)
        {
            // The view found under this id is cast to AbstractTreeViewExplorer; a view of another
            // type there would throw ClassCastException.
            AbstractTreeViewExplorer.class.cast(part).refresh();
        }

        // Refresh the project explorer
        part = page.findView("org.eclipse.ui.navigator.ProjectExplorer");
        if(part != null)
        {
            ((TreeViewer)part.getAdapter(CommonViewer.class)).refresh();
        }
    }

    /**
     * createInitialDTO
     * 
     * @param rt the resource type of the message
     * @return initial nodeDTO to begin with
     * @throws Exception
     */
    public static NodeDefinitionDTO createInitialDTO(ResourceType rt,
                                                     Message message,
                                                     String timeout) throws Exception
    {
        // The node definition XML and the GPD layout XML are both built from templates named after
        // the message.
        String xml = createInitialNodeDefinition(rt.getId(), message.getName(), message.getUid(), timeout);
        String gpd = createInitialGpdInfo(message.getName());
        // The node definition takes the message name, which deleteSelectedMessage later relies on:
        // it finds the node to delete by comparing node names with the message name.
        NodeDefinitionDTO dto = Utility.createNodeDefinitionDTO(-1L, message.getName(), xml, gpd);
        dto.setType(NodeDefinitionType.MessageNode);
        dto.addMessage(message);
        dto.setResourceType(rt);
        dto.setXml(xml);

        return dto;
    }

    /**
     * createInitialXmlForNodeDefinition.
     *
     * @param id the resource type Id for the nodeDefinition
     * @param name the nodeDefinition name
     * @param uid the message UID
     * @param timeout time-out associated with this message node
     *
     * @return xml string
     */
    public static String createInitialNodeDefinition(long id, String name, String uid, String timeout)
    {
        // The template name doubles as the resource to read and as the name given to
        // getAdapterFromStream.
        String xml = INITIAL_NODE_DEFINITION_XML;
        SemanticElementFactory factory = new SemanticElementFactory(
                        "com.sysavio.jpdl.nodedefinitioneditor");
        NodeDefinition node = (NodeDefinition) factory.createById("com.sysavio.watchpoint.studio.nodeDefinition");
        NodeDefinitionDomAdapter adapter = (NodeDefinitionDomAdapter) Utility
                        .getAdapterFromStream (xml,
                            MessageMasterSectionPart.class.getResourceAsStream(xml), factory);
        // The adapter is initialized with the new node before the setters run, and the result is
        // read back from the adapter's DOM document, so the returned XML is the template with
        // these values applied.
        adapter.initialize(node);
        node.setName(name);
        node.setResourceType(id);
        // The wizard's time-out string is stored as the due date without validation or trimming.
        node.setDueDate(timeout);
        node.setUid(uid);
        return Utility.getXMLFromDocument(adapter.getNode().getOwnerDocument());
    }

    /**
     * createInitialGpdInfo.
     *
     * @return The gpd xml String
     * @throws Exception
     */
    public static String createInitialGpdInfo(String name) throws Exception
    {
        String gpdFileName = INITIAL_SINGLE_NODE_GPD_XML;

        //Get the DOM Builder Factory
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        // With namespace-aware parsing the unprefixed XPath only matches elements in no namespace;
        // if the template's node elements had a namespace, nothing would match and the template
        // name would be kept.
        domFactory.setNamespaceAware(true);
        DocumentBuilder builder = domFactory.newDocumentBuilder();

        //Load and Parse the XML document - create document model
        Document doc = builder.parse(MessageMasterSectionPart.class.getResourceAsStream(gpdFileName));

        // use xpath to query data from document
        XPath xpath = XPathFactory.newInstance().newXPath();
        XPathExpression expr = xpath.compile(AUTO_TASK_NODE_NAME);
        Node nameAttribute = (Node)expr.evaluate(doc, XPathConstants.NODE);
        // When no node name attribute is found the GPD is returned unchanged rather than failing.
        if(nameAttribute != null)
        {
            nameAttribute.setNodeValue(name);
        }

        return Utility.getXMLFromDocument(doc);
    }

    /*
     * handle the delete message to completely remove the message from file-system
     *
     * 1. remove the node-definition for message with obsolete references
     * 2. remove the message from resource type
     * 3. update the resource type on file system
     */
    private void deleteSelectedMessage() 
    {
        // Checked again at press time, as in createNewMessage.
        if (!isDeleteAllowed()) {
            updateButtonStatus();
            return;
        }

        ResourceTypeEditorInput adapter = null;
        adapter = input.getAdapter(ResourceTypeEditorInput.class);

        // Without a persisted resource type there is nothing on disk to update, so nothing is
        // deleted.
        if ((adapter == null) || (adapter.getPersistedResourceType() == null)) 
        {
            return;
        }

        IStructuredSelection selection = getTableSelection();
        INodeDefinitionService nodeDefinitionService = null;
        ServiceFactory factory = ServiceFactory.createFactory();
        IResourceTypeService resourceTypeService = factory.createResourceTypeService();

        Object selectedObject = selection.getFirstElement();

        // Only rows produced by MessageContentProvider can be deleted.
        if (selectedObject instanceof MessageInput == false)
        {
            return;
        }

        Message message;
        MessageInput messageInput = (MessageInput) selectedObject;
        message = messageInput.getMessage();

        String msg = new StringBuilder("Are you sure you want to delete message '")
                                .append(message.getName())
                                .append("'?").toString();
        boolean response = MessageDialog.openConfirm(
                                Display.getCurrent().getActiveShell(),
                                "Confirm Delete", msg);
        // Declining the confirmation leaves everything untouched.
        if (!response) 
        {
            return;
        }

        // delete the message, its corresponding message node 
        // (and its references from workflow/superstate)
        boolean failedRemovingNode = false;

        // remove the message node
        ResourceType resourceType = adapter.getResourceType();
        // Deletion works on the editor's current resource type, while createNewMessage works on
        // the persisted copy.
        Set<NodeDefinitionDTO> nodes = resourceType.getNodes();
        // The first node that is not a superstate and whose name equals the message name is
        // deleted, and the loop stops there. For a message "Alarm" with nodes superstate "Alarm"
        // and message node "Alarm", the superstate is skipped and the message node is deleted.
        for (NodeDefinitionDTO node : nodes) 
        {
            try 
            {
                NodeDefinition nodeDef = SemanticElementUtil.createNodeDefinition(node.getXml());
                if (nodeDef.getNodeType() == NodeDefinitionType.SuperState) 
                {
                    continue;
                }

                if (message.getName().equals(nodeDef.getName()) == true) 
                {
                    nodeDefinitionService = ServiceFactory.createFactory().createNodeDefinitionService();
                    // The first attempt passes false; a referenced node makes the service throw
                    // ReferenceDeletionException, which asks the user before deleting again with
                    // references.
                    nodeDefinitionService.deleteNodeDefinitionInFileSystem(node, false);
                    break;
                }
            } 
            catch(ReferenceDeletionException e)
            {
                String emsg = buildReferenceDeletionErrorMsg(e.getReferences());
                boolean removeReferences = MessageDialog.openConfirm(
                                                super.getSection().getShell(),
                                                "Remove References?", emsg);
                if(removeReferences == false)
                {
                    // Declining aborts the whole delete: the message stays, the part is not marked
                    // stale and views are not refreshed.
                    return;
                }
                // Remove the node definition with its references and drop it from the resource type
                nodeDefinitionService.deleteNodeDefinition(node.getId(), true);
                // On this path the node is also dropped from the in-memory set so the following
                // save does not write it back.
                resourceType.removeNode(node);
                // Breaking right after removeNode stops the for-each loop before it advances over
                // the set it just changed, which for the standard collections would throw
                // ConcurrentModificationException.
                break;
            } 
            catch (ServiceException e) 
            {
                failedRemovingNode = true;
                Utility.handleException(
                        ServiceErrors.getInstance().getProperty(
                                        e.getServiceErrorCode().getCode()), e);
                // A service failure aborts the delete and leaves the message in place.
                return;
            } 
            catch (Exception e) 
            {
                Utility.handleException("Failed creating node definition from xml.", e);
                // A node whose XML cannot be parsed is reported and skipped; if no node matches at
                // all, the message is still removed below.
                continue;
            }
        }

        // The message and its definition resources are removed
        // only if the message-node was not left behind.
        if(failedRemovingNode == false)
        {
            // remove the message from resource type (file-system)
            resourceType.removeMessage(message);

            // delete resources/adaptor/<msg-uid> from the resource type project
            // if the project does not exists do not clean-up the resource area
            IProject project = ResourcesPlugin.getWorkspace().getRoot().
                    getProject(resourceType.determineNameForProject());

            // For message UID "M42" the folder is resources/adaptor/M42 in the resource type's
            // project; when that project does not exist this clean-up is skipped.
            if (project.exists()) 
            {
                // delete the message-definition
                try 
                {
                    IFolder messageDefinitionFolder =
                        project.getFolder("resources/adaptor/" + message.getUid());

                    // Forced delete that keeps local history; failure is reported but the message
                    // removal is still saved.
                    messageDefinitionFolder.delete(true, true, null);
                } 
                catch (CoreException e) 
                {
                    Utility.handleException(
                            "Message deleted but unable to delete message folder from the resource type project.", e);
                }
            }

            // Saved first, then re-read from disk so the editor's persisted copy matches what was
            // written.
            resourceTypeService.updateResourceTypeInFileSystem(resourceType);

            // fetch the updated resource type from the file system
            ResourceType updated = resourceTypeService.getResourceTypeFromFileSystem(resourceType.getProjectName());
            if (updated != null) 
            {
                adapter.updatePersistedResourceType(updated);
            } 
            else 
            {
                // Error updating resourcetype
                Utility.reportError ("Error updating resource type", null);
            }
        }

        // Reached only on paths that did not return early above.
        markStale();

        // Refresh the resource type and project explorer views
        refreshViews();
    }

    /**
     * Utility method to build the confirm dialog message for
     * resource reference deletion. The references may contain
     * WorkflowTemplates and Node Superstates.
     * @param references The references that will be deleted
     * @return The message string
     */
    private String buildReferenceDeletionErrorMsg(List<IWatchPointDTO> references)
    {
        String message = "";
        // Holds the property key, not the separator itself; System.getProperty resolves it when
        // each line is appended.
        String LINE_SEPRATOR = "line.separator";
        // Sets drop duplicate names; HashSet order is unspecified, so names may be listed in any
        // order.
        Set<String> templateSet = new HashSet<String>();
        Set<String> nodeDefSet = new HashSet<String>();
        for(IWatchPointDTO dto: references)
        {
            // Node definition references are listed under superstates; references of any other
            // type are left out of the text.
            if(dto instanceof NodeDefinitionDTO)
            {
                nodeDefSet.add(((NodeDefinitionDTO) dto).getName());
            }
            else if(dto instanceof WorkflowTemplateDTO)
            {
                templateSet.add(((WorkflowTemplateDTO) dto).getName());
            }
        }

        // For references template "T1" and node definition "S1" the text reads "...following
        // templates: [T1]." then "...following superstates: [S1]." on separate lines, then the
        // question; a set prints as bracketed, comma-separated names.
        if(templateSet.size() > 0)
        {
            message = new StringBuilder(message).
                                append("The node definition is being used by the following templates: ")
                                .append(templateSet).append(".")
                                .append(System.getProperty(LINE_SEPRATOR)).toString();
        }
        if(nodeDefSet.size() > 0)
        {
            message = new StringBuilder(message).
                                append("The node definition is being used by the following superstates: ")
                                .append(nodeDefSet).append(".")
                                .append(System.getProperty(LINE_SEPRATOR)).toString();
        }

        message = new StringBuilder(message).append("Are you sure you want to delete?").toString();
        return message;
    }

    /**
     * Listener for button events.
     */
    private class ButtonPressListener extends SelectionAdapter 
    {
        public void widgetSelected(SelectionEvent event) 
        {
            // Dispatch is by widget identity, so only the two buttons created in
            // createSectionClientControls trigger actions.
            if (event.getSource() == createButton) 
            {
                createNewMessage();
            } 
            else if (event.getSource() == deleteButton) 
            {
                deleteSelectedMessage();
            }
        }
    }

    /**
     * Content provider for Messages table.
     */
    private class MessageContentProvider implements
    IStructuredContentProvider
    {
        public Object[] getElements(Object inputElement) 
        {
            Object[] elements = null;

            if (inputElement instanceof ResourceTypeEditorInput) 
            {
                ResourceTypeEditorInput input = (ResourceTypeEditorInput) inputElement;
                ResourceType resourceType = input.getResourceType();
                // The edit state is captured into each row at the moment the elements are built.
                boolean isEditable = input.canEdit();
                Set<Message> messages = (resourceType != null) ? resourceType.getMessages() : null;

                if (messages != null) 
                {
                    elements = new Object[messages.size()];

                    String timeout;
                    int counter = 0;

                    for (Message message : messages) 
                    {
                        // Looked up by message UID, matching the send or receive UID key in
                        // nodesTimeout; a message with no timer gets null.
                        timeout = nodesTimeout.get(message.getUid());

                        // associate timeout with the message-input object
                        MessageInput messageInput = new MessageInput(message, isEditable);
                        messageInput.setTimeout(timeout);
                        elements[counter++] = messageInput;
                    }
                }
            } 
            else 
            {
                // Any input other than the editor input yields an empty table.
                elements = new Object[0];
            }
            return elements;
        }

        public void dispose() 
        {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
        {
        }
    }

    /**
     * Updates the values for the message section columns (UID, name and time out)
     */
    private class MessageLabelProvider extends LabelProvider implements ITableLabelProvider 
    {
        public Image getColumnImage(Object element, int columnIndex) 
        {
            return null;
        }

        public String getColumnText(Object element, int columnIndex) 
        {
            // Rows that are not MessageInput show no text.
            if (element instanceof MessageInput == false) 
            {
                return null;
            }

            MessageInput input = (MessageInput) element;
            Message message = input.getMessage();
            if (message == null)
            {
                return null;
            }

            // The empty default means an unknown column index shows a blank cell.
            String label = "";

            switch (columnIndex) 
            {
                case MESSAGE_UID_INDEX:
                    label = message.getUid();
                    break;

                case MESSAGE_NAME_INDEX:
                    label = message.getName();
                    break;

                case MESSAGE_TIMEOUT_INDEX:
                    // Reads the shared map when the cell is labelled rather than the time-out
                    // stored on the MessageInput.
                    if (nodesTimeout.get(message.getUid()) != null)
                    {
                        label = nodesTimeout.get(message.getUid());
                    }
                    break;
            }
            
            // Trimming turns " 2 hours " into "2 hours"; a null UID or name is passed on as null.
            if (label != null) {
                label = label.trim();
            }

            return label;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(Object element) 
        {
            // This text is what ViewerComparator sorts by, so rows order by message name.
            if (element instanceof MessageInput == false) 
            {
                return null;
            }

            MessageInput input = (MessageInput) element;
            Message message = input.getMessage();
            if (message == null)
            {
                return null;
            }
            
            return message.getName();
        } 
    }
}
