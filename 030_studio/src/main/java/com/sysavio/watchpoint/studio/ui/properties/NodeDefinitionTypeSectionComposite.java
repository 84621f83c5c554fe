/*
 * Lets the user bind a message node or super state model to a sample from the data collection
 * through two read-only combos, one of resource types and one of the nodes of the chosen type.
 * setInput stores the model and editor, unlocks and clears the combos, fills the resource types
 * and then the node list. Picking a resource type rebuilds the node list; picking a node validates
 * the sample, copies its node and name into the model and locks both combos. A model that already
 * has a definition name is shown with both combos locked.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.editor.NodeDefinitionEditor;
import com.sysavio.watchpoint.studio.ui.model.DataCollectionManager;
import com.sysavio.watchpoint.studio.ui.model.DataCollectionReader;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.NodeGroup;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.jpdl.model.NodeElement;

public class NodeDefinitionTypeSectionComposite
{
    /**
     * Shown as the resource type of a bound model whose type cannot be found; while it is the
     * combo text, the node list is not rebuilt.
     */
    private static final String UNDEFINED = "undefined";

    private TabbedPropertySheetWidgetFactory widgetFactory;

    private Composite parent;
    private Composite composite;

    private Label resourceTypeLabel;
    private CCombo resourceTypeCombo;
    private Label nodeDefinitionLabel;
    private CCombo nodeDefinitionCombo;

    /**
     * Set only by setInput; both selection listeners read model and editor, so they expect
     * setInput to have run.
     */
    private NodeDefinition model;
    private EditorPart editor;

    /**
     * All widgets are built here, but they stay empty until setInput.
     */
    public NodeDefinitionTypeSectionComposite(Composite parent, TabbedPropertySheetWidgetFactory widgetFactory)
    {
        this.widgetFactory = widgetFactory;
        this.parent = parent;

        createComponents();
    }

    private void createComponents()
    {
        composite = widgetFactory.createFlatFormComposite(parent);

        createResourceTypeCombo();
        createNodeDefinitionCombo();
    }

    private void createResourceTypeCombo()
    {
        // The combo sits to the right of this label on the same top line, 330 pixels wide, showing
        // up to 10 entries.
        resourceTypeLabel = widgetFactory.createLabel(composite, "Resource Type");
        FormData data = new FormData();
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(0);
        resourceTypeLabel.setLayoutData(data);

        resourceTypeCombo = widgetFactory.createCCombo(composite, SWT.SINGLE | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        data = new FormData();
        data.left = new FormAttachment(resourceTypeLabel, 0, SWT.RIGHT);
        data.top = new FormAttachment(resourceTypeLabel, 0, SWT.TOP);
        data.width = 330;
        resourceTypeCombo.setLayoutData(data);
        resourceTypeCombo.setVisibleItemCount(10);
        // Rebuilds the node list for the current model, which also puts the model's definition
        // name back as the text if it has one.
        resourceTypeCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                setNodeDefinitionComboInput(model);
            }

        });
    }

    private void createNodeDefinitionCombo()
    {
        nodeDefinitionLabel = widgetFactory.createLabel(composite, "Message Node");
        FormData data = new FormData();
        // Places the second label and combo one row below the resource type combo, left-aligned
        // with the first label and the first combo.
        data.left = new FormAttachment(resourceTypeLabel, 0, SWT.LEFT);
        data.top = new FormAttachment(resourceTypeCombo, 0, SWT.BOTTOM);
        nodeDefinitionLabel.setLayoutData(data);

        nodeDefinitionCombo = widgetFactory.createCCombo(composite, SWT.SINGLE | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        data = new FormData();
        data.left = new FormAttachment(resourceTypeCombo, 0, SWT.LEFT);
        data.top = new FormAttachment(resourceTypeCombo, 0, SWT.BOTTOM);
        data.width = 330;
        nodeDefinitionCombo.setLayoutData(data);
        nodeDefinitionCombo.setVisibleItemCount(10);
        nodeDefinitionCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {

                // Index -1 means nothing is selected; the blank first entry has index 0, so it
                // passes this check.
                if (nodeDefinitionCombo.getSelectionIndex() >= 0)
                {
                    if (NodeDefinitionType.MessageNode.equals(model.getNodeType()))
                    {
                        // Message node entries carry their uid as data keyed by the shown name;
                        // the leading blank entry has no data, so picking it changes nothing.
                        if (nodeDefinitionCombo.getData(nodeDefinitionCombo.getText()) != null)
                        {
                            String uid = (String) nodeDefinitionCombo.getData(nodeDefinitionCombo.getText());
                            NodeDefinition sampleMessageNode = DataCollectionManager.getInstance().getReader()
                                    .getNewMessageNode(uid);
                            selectNodeDefinition(sampleMessageNode);
                        }
                    }
                    else
                    {
                        // Super states are looked up by the shown name itself, with no stored
                        // data.
                        NodeDefinition sampleSuperstate = DataCollectionManager.getInstance().getReader()
                                .getNewSuperstate(nodeDefinitionCombo.getText());
                        selectNodeDefinition(sampleSuperstate);
                    }
                }
            }

        });

    }
    
    /**
     * The sample is invalid as soon as any message has type Error; warnings pass, and an empty
     * message list means valid.
     */
    private boolean isNodeDefinitionValid(NodeDefinition nodeDefinition) {
		List<ValidationMessage> messages = ValidationServiceFactory.createFactory().createValidationService().validateNodeDefinition(nodeDefinition);
		for (ValidationMessage message : messages) {
			if (ValidationMessageType.Error.equals(message.getType())) {
				return false;
			}
		}
		
		return true;
	}

    /**
     * An invalid sample only shows an error dialog naming the resource type and node, leaving the
     * model and combos as they were. A valid one has its node and name copied first; then a node
     * definition editor clears the due date, a message node elsewhere gets its system's default
     * resource group, and a super state gets the sample's variables. Both combos are locked at the
     * end.
     */
    private void selectNodeDefinition(NodeDefinition selectedNodeDefinition)
    {
        if(!isNodeDefinitionValid(selectedNodeDefinition)) {
        	MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", "Message Node " + resourceTypeCombo.getText()
                    + ":" + nodeDefinitionCombo.getText() + " is not valid.");
        	return;
        }
        
    	model.setNode(selectedNodeDefinition.getNode());
    	model.setDefinitionName(selectedNodeDefinition.getName());
    	
    	if (editor instanceof NodeDefinitionEditor)
        {
    		model.setDueDate(null);
    	}
    	else if (NodeDefinitionType.MessageNode.equals(model.getNodeType()))
        {
    		IResourceGroupService groupService = ServiceFactory.createFactory().createResourceGroupService();
    		// A throwaway resource type carrying only the system id derived from the message uid
    		// serves as the lookup key.
    		ResourceType disposableRt = new ResourceType();
    		disposableRt.setSystemId(Utility.getSystemIDByMessageUID(selectedNodeDefinition.getUid()));
    		ResourceGroup defaultGroup = groupService.getDefaultResourceGroupForResourceType(disposableRt);
    		// Without a default group the model's resource group is left as it was.
    		if(defaultGroup != null) {
    			// The service returns a dto group, but the model needs its own ResourceGroup type,
    			// so one is created by id from the model's factory and only the name is copied
    			// over.
    			com.sysavio.watchpoint.studio.ui.model.ResourceGroup resourceGroup = (com.sysavio.watchpoint.studio.ui.model.ResourceGroup) model.getFactory()
    					.createById("com.sysavio.watchpoint.studio.resourceGroup");
    			resourceGroup.setName(defaultGroup.getName());
    			model.setResourceGroup(resourceGroup);
    		}
        }
        else if (NodeDefinitionType.SuperState.equals(model.getNodeType()))
        {
        	// The sample's variables are appended to those the model already has; none are removed
        	// first.
        	for (WPVariable var : selectedNodeDefinition.getVariables()) {
        		model.addVariable(var);
        	}
        }
    	resourceTypeCombo.setEnabled(false);
        nodeDefinitionCombo.setEnabled(false);
    }

    public void setInput(NodeDefinition model, EditorPart editor)
    {
        this.model = model;
        this.editor = editor;

        // The section is shown again for each selected node: the previous node's choice and lock go.
        resourceTypeCombo.setEnabled(true);
        nodeDefinitionCombo.setEnabled(true);
        nodeDefinitionCombo.removeAll();
        // The resource types must be filled first, because the node list is built from the
        // resource type text.
        setResourceTypeComboInput(editor, model);

        // An empty text means an unbound model outside a node definition editor, so the node list
        // stays empty until a resource type is picked.
        if (!resourceTypeCombo.getText().equals(""))
        {
            setNodeDefinitionComboInput(model);
        }

        if (model.getDefinitionName() != null)
        {
            resourceTypeCombo.setEnabled(false);
            nodeDefinitionCombo.setEnabled(false);
        }

        // The same combo lists super states or message nodes, so its label follows the model's
        // node type.
        nodeDefinitionLabel.setText(NodeDefinitionType.SuperState.equals(model.getNodeType()) ? "Super state" : "Message Node");
    }

    /**
     * Outside a node definition editor every resource type is listed and the text comes from the
     * model: empty when unbound, otherwise its type name or the undefined marker. Inside one, the
     * list holds the project's resource type, which is selected and locked; this branch requires
     * that list to have at least one entry.
     */
    private void setResourceTypeComboInput(EditorPart editor, NodeDefinition model)
    {
        NodeDefinitionEditor nodeEditor = Utility.get(editor, NodeDefinitionEditor.class);

        List<String> resourceTypes = getResourceTypes(nodeEditor);
        Collections.sort(resourceTypes);
        resourceTypeCombo.setItems(resourceTypes.toArray(new String[0]));

        if (nodeEditor == null)
        {
            String resourceTypeText = getResourceTypeSelection(model);
            resourceTypeCombo.setText(resourceTypeText);
        }
        else
        {
            resourceTypeCombo.setText(resourceTypeCombo.getItem(0));
            resourceTypeCombo.setEnabled(false);
        }
    }

    /**
     * An unbound model yields an empty string. A bound message node is looked up by its own uid; a
     * bound super state by the uid of the first NodeDefinition among its group's elements, the
     * rest being skipped. A name that cannot be found gives the undefined marker.
     */
    private String getResourceTypeSelection(NodeDefinition model)
    {
        if (model.getDefinitionName() != null)
        {
            String name = null;
            if (NodeDefinitionType.MessageNode.equals(model.getNodeType()))
            {
                name = DataCollectionManager.getInstance().getReader()
                        .getResourceTypeNameByMessageNodeUid(model.getUid());
            }
            else
            {
                // Assumes a super state's node is a NodeGroup; any other node type fails this
                // cast.
                NodeGroup group = (NodeGroup) model.getNode();
                for (NodeElement ssElement : group.getNodeElements())
                {
                    if (ssElement instanceof NodeDefinition)
                    {
                        NodeDefinition nd = ((NodeDefinition) ssElement);
                        name = DataCollectionManager.getInstance().getReader()
                                .getResourceTypeNameByMessageNodeUid(nd.getUid());
                        break;
                    }
                }
            }
            return name != null ? name : UNDEFINED;
        }

        return "";
    }

    /**
     * In a node definition editor only the first resource type, in the map's iteration order,
     * whose URL contains the project name plus "/" is returned: for a project named billing, a URL
     * containing "billing/" matches. Otherwise every resource type name is returned.
     */
    private List<String> getResourceTypes(NodeDefinitionEditor nodeEditor)
    {
        List<String> result = new ArrayList<String>();

        if (nodeEditor != null)
        {
            IFileEditorInput editorInput = (IFileEditorInput) nodeEditor.getEditorInput();
            Map<String, String> map = DataCollectionManager.getInstance().getReader().getResourceTypeUrlByNameMap();

            for (String resourceTypeName : map.keySet())
            {
                if (map.get(resourceTypeName).contains(editorInput.getFile().getProject().getName() + "/"))
                {
                    result.add(resourceTypeName);
                    break;
                }
            }
        }
        else
        {
            Collection<String> resourceTypeNames = DataCollectionManager.getInstance().getReader()
                    .getResourceTypeUrlByNameMap().keySet();
            result.addAll(resourceTypeNames);
        }

        return result;
    }

    /**
     * With a known resource type the list is rebuilt with a blank first entry, then the sorted
     * message node file names or super state names of that type. With the undefined marker the
     * list is left as setInput cleared it. Either way, a set definition name becomes the text.
     */
    private void setNodeDefinitionComboInput(NodeDefinition model)
    {
        if (!resourceTypeCombo.getText().equals(UNDEFINED))
        {

            nodeDefinitionCombo.removeAll();
            nodeDefinitionCombo.add("");

            DataCollectionReader reader = DataCollectionManager.getInstance().getReader();

            // Keys are file names and values uids, so the tree map sorts the entries by file name;
            // two uids with the same file name keep only the later one.
            Map<String, String> uidToName = new TreeMap<String, String>();

            if (NodeDefinitionType.MessageNode.equals(model.getNodeType()))
            {
                List<String> uids = reader.getMessageNodeUidsByResourceType(resourceTypeCombo.getText());
                for (String uid : uids)
                {
                    String nodeDefinitionName = reader.extractFileNameFromUrl(reader.getMessageNodeUrlByUidMap().get(
                            uid));
                    uidToName.put(nodeDefinitionName, uid);
                }

                for (String key : uidToName.keySet())
                {
                    // Stores the uid under the shown name, which the node combo's selection
                    // listener reads back.
                    nodeDefinitionCombo.setData(key, uidToName.get(key));
                    nodeDefinitionCombo.add(key);
                }
            }
            else
            {
                List<String> names = reader.getSuperStateNamesByResourceType(resourceTypeCombo.getText());
                Collections.sort(names);
                for (String superStateName : names)
                {
                    nodeDefinitionCombo.add(superStateName);
                }
            }

        }

        if (model.getDefinitionName() != null)
        {
            nodeDefinitionCombo.setText(model.getDefinitionName());
        }

    }
}
