/*
 * Groups the diff commands for one template, runs them against a parsed jBPM semantic model of it,
 * and writes the result back. setModel must be called before execute. It creates an empty process
 * definition element, parses the DTO's XML into an XmlAdapter and initializes the adapter with
 * that element. execute runs the child commands, drops template messages whose resource group no
 * node still uses, serializes the adapter's document into the DTO, and saves it through the
 * synchronization context.
 */
package com.sysavio.watchpoint.studio.ui.sync.template;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.TemplateMessageDTO;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.command.CompositeCommand;
import com.sysavio.watchpoint.studio.ui.command.ICommand;
import com.sysavio.watchpoint.studio.ui.model.IResourceGroupElement;
import com.sysavio.watchpoint.studio.ui.model.ResourceGroup;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.Iterator;

import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.w3c.dom.Node;

/**
 * 
 * TemplateDiffCommand handles the modifications associated with syncing
 * local and remote templates. <br/>
 *
 */
public class TemplateDiffCommand extends CompositeCommand {

	protected WorkflowTemplateDTO model;
	protected WorkflowTemplate container;
	protected XmlAdapter adapter;
	protected ISynchronizationContext context;

	public TemplateDiffCommand(String name, String description, ISynchronizationContext context) {
		super(name, description);
		this.context = context;
	}

	/**
	 * @return the model
	 */
	public WorkflowTemplateDTO getModel() {
		return model;
	}

	/**
	 * @param model
	 *            the model to set
	 */
	public void setModel(WorkflowTemplateDTO model) {
		this.model = model;
		// The model must be assigned before these calls, because getAdapter reads model.getXml.
		// The container must exist before the adapter is initialized with it.
		this.container = getSemanticElement();
		this.adapter = getAdapter();
		this.adapter.initialize(container);
	}

	/**
	 * @return the container
	 */
	public WorkflowTemplate getNodeElementContainer() {
		return container;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sysavio.watchpoint.studio.ui.command.CompositeCommand#addCommand(com.sysavio.watchpoint.studio.ui.command.ICommand)
	 */
	@Override
	public void addCommand(ICommand command) {
		// want to process variables last
		if (command instanceof AbstractVariableCommand) {
			// Non-variable commands are inserted at index 0 below, so each one lands ahead of the
			// ones added earlier. For example, adding node commands A then B leaves B first.
			super.addCommand(command);
		} else {
			// otherwise put in the first slot
			getCommands().add(0, command);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sysavio.watchpoint.studio.ui.command.CompositeCommand#execute()
	 */
	@Override
	public void execute() {
		// The child commands run before the pruning and serialization below, so those steps work
		// on whatever state the children leave behind.
		super.execute();

		// any other updates
		updateRelationships();

		// convert the template to XML and assign to the model
		String xml = getXml(adapter.getNode());
		// The owner document of the adapter's node is serialized whole, so the stored XML is the
		// full document and not just one element.
		model.setXml(xml);

		// update template in database
		context.updateTemplate(model);
	}

	/**
	 * this is where we update any related information of the template,<br/>
	 * currently the resource groups of its messages
	 */
	protected void updateRelationships() {
		// sync any resource groups
		removeUnusedResourceGroups();
	}

	protected boolean isUsedInTemplate(NodeDefinitionDTO child) {
		// True when the lookup by the child's id returns at least one node.
		return !container.findNodesRecursively(child.getId()).isEmpty();
	}

	protected void removeUnusedResourceGroups() {
		Iterator<TemplateMessageDTO> i = model.getMessages().iterator();
        while(i.hasNext()){
        	TemplateMessageDTO message = i.next();
            
        	// A message with a null or empty group name is always kept. Any other message is kept
        	// only if some IResourceGroupElement node has a group of that name. For example, a
        	// message for group G survives if any such node's group is named G.
        	if(message.getResourceGroupName() != null && !message.getResourceGroupName().isEmpty()) {
        		boolean exists = false;
                for(NodeElement e : container.getNodeElements()){
                    if (e instanceof IResourceGroupElement){
                        IResourceGroupElement rge = IResourceGroupElement.class.cast(e);
                        ResourceGroup g = rge.getResourceGroup();
                        exists = exists || (g != null && message.getResourceGroupName().equals(g.getName()));
                    }
                }

                if(!exists) {
                	// Removing through the iterator keeps the loop valid. Removing from the
                	// collection directly during iteration would break it.
                	i.remove();
                }
        	}
        }
	}

	protected String getXml(Node node) {
		// convert the document to a string
		return Utility.getXMLFromDocument(node.getOwnerDocument());
	}

	protected XmlAdapter getAdapter() {
		SemanticElementFactory factory = new SemanticElementFactory("org.jbpm.gd.jpdl.editor");
		try {
			XmlAdapter adapter = Utility.getAdapterFromString(model.getXml(),
					factory);
			return adapter;
		} catch (RuntimeException e) {
			// Any RuntimeException from parsing the stored XML is rethrown as a UIException that
			// carries the template name and the original cause.
			throw new UIException("Error while parsing template from database: " + model.getName() + " : " + e.getMessage(), e);
		}
	}

	protected WorkflowTemplate getSemanticElement() {
		SemanticElementFactory factory = new SemanticElementFactory("org.jbpm.gd.jpdl.editor");
		// Returns a new, empty process definition element. setModel then binds it to the parsed
		// XML through the adapter.
		return (WorkflowTemplate) factory
				.createById("org.jbpm.gd.jpdl.processDefinition");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		// Writes one line per child command in list order, each followed by the system line
		// separator, including after the last one.
		for(ICommand command : getCommands()) {
			sb.append(command).append(System.getProperty("line.separator"));
		}
		
		return sb.toString();
	}
	
}
