/*
 * Walks a difference tree and turns each ADD, REMOVE or CHANGE diff into a synchronization
 * command, choosing the command class by the diff's model type (ResourceType, Message) or its
 * element type (NodeDefinition, Variable). Commands collect in one list in visit order.
 * Template-related commands are not listed directly; they are nested in a single
 * TemplateDiffCommand per template, created on first use. getCommands then returns everything
 * sorted by a fixed per-class priority. Here isUsedInTemplates is always false and getTemplates
 * always empty, so the template branches do work only when a subclass overrides those two methods.
 */
package com.sysavio.watchpoint.studio.ui.sync.impl;

import com.sysavio.watchpoint.studio.dataaccess.WorkflowTemplateDTODAI;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.command.AbstractCommand;
import com.sysavio.watchpoint.studio.ui.command.ICommand;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.tree.ITreeNode;
import com.sysavio.watchpoint.studio.ui.model.tree.ITreeNodeVisitor;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.IUpdateElement;
import com.sysavio.watchpoint.studio.ui.sync.resource.AddMessageCommand;
import com.sysavio.watchpoint.studio.ui.sync.resource.AddNodeCommand;
import com.sysavio.watchpoint.studio.ui.sync.resource.AddSuperStateCommand;
import com.sysavio.watchpoint.studio.ui.sync.resource.RemoveMessageCommand;
import com.sysavio.watchpoint.studio.ui.sync.resource.RemoveNodeCommand;
import com.sysavio.watchpoint.studio.ui.sync.resource.RemoveSuperStateCommand;
import com.sysavio.watchpoint.studio.ui.sync.resource.ResourceTypeCreateCommand;
import com.sysavio.watchpoint.studio.ui.sync.resource.ResourceTypeUpdateCommand;
import com.sysavio.watchpoint.studio.ui.sync.resource.UpdateMessageCommand;
import com.sysavio.watchpoint.studio.ui.sync.resource.UpdateNodeCommand;
import com.sysavio.watchpoint.studio.ui.sync.resource.UpdateSuperStateCommand;
import com.sysavio.watchpoint.studio.ui.sync.template.AddVariableCommand;
import com.sysavio.watchpoint.studio.ui.sync.template.RemoveTemplateNodeCommand;
import com.sysavio.watchpoint.studio.ui.sync.template.RemoveVariableCommand;
import com.sysavio.watchpoint.studio.ui.sync.template.TemplateDiffCommand;
import com.sysavio.watchpoint.studio.ui.sync.template.UpdateTemplateSuperStateCommand;
import com.sysavio.watchpoint.studio.ui.sync.template.UpdateVariableCommand;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;
import com.sysavio.watchpoint.studio.ui.sync.util.SynchronizationContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Performs decisions on model type in tree node.
 */
public class DiffTreeVisitor implements ITreeNodeVisitor<IDiff> {
    /**
     * Resource type whose stored node definitions are looked up by name when a variable diff
     * arrives.
     */
    private final ResourceType type;
    /**
     * Top-level commands in the order they were added, including the per-template
     * TemplateDiffCommand composites.
     */
    private List<ICommand> commands;
    /**
     * Passed to every command created here; getTemplateDAO also expects it to be a
     * SynchronizationContext.
     */
    protected final ISynchronizationContext context;
    
    /**
     * Lower values run first: adds go messages, then nodes, then super states; next come updates
     * and template composites; removes run in reverse (super states, nodes, messages) so
     * containers go before what they hold; resource type update and create come last. Lookup is by
     * exact class, and only commands added straight to the commands list need an entry, because
     * variable and template-node commands are nested inside a TemplateDiffCommand.
     */
    private static final Map<Class<? extends ICommand>, Integer> PRIORITIES = new HashMap<Class<? extends ICommand>, Integer>() {{
        put(AddMessageCommand.class, 	  0);
        put(AddNodeCommand.class, 		  1);
        put(AddSuperStateCommand.class,   2);
        
        put(UpdateMessageCommand.class,   3);
        put(UpdateNodeCommand.class,      4);
        put(UpdateSuperStateCommand.class,5);
        put(TemplateDiffCommand.class,    6);

        put(RemoveSuperStateCommand.class,7);
        put(RemoveNodeCommand.class,      8);
        put(RemoveMessageCommand.class,   9);
        
        put(ResourceTypeUpdateCommand.class,10);
        put(ResourceTypeCreateCommand.class,11);
    }};
    
    /**
     * Visitor constructor.
     * @param type resource type for difference tree.
     * @param context synchronization context.
     */
    public DiffTreeVisitor(ResourceType type, ISynchronizationContext context) {
        this.type = type;
        this.context = context;
        this.commands = new ArrayList<ICommand>();
    }
    
    /**
     * Returns commands 
     * @return commands to be executed.
     */
    public Collection<ICommand> getCommands() {
        // Sorts on every call and returns a new list, so commands added later show up in the next
        // call.
        return getOrderedCommands();
    }
    
    @Override
    public void visit(ITreeNode<IDiff> node) {
        IDiff diff = node.getData();
        // NONE and any other kind fall to default and produce no command.
        switch(diff.getKind()) {
            case ADD:
                added(node);
                break;
                
            case REMOVE:
                removed(node);
                break;
                
            case CHANGE:
                changed(node);
                break;
                
            default:
                break;
        }
    }
    
    protected void added(ITreeNode<IDiff> node) {
        IDiff diff = node.getData();
        SemanticElement element = diff.getElement();
        // This check is not chained to the else-if below, so a ResourceType diff whose element is
        // a NodeDefinition or Variable also gets that second command.
        if(diff.getModel() instanceof ResourceType) {
            resourceTypeAdded(diff);
        }
        
        if(diff.getModel() instanceof Message) {
            messageAdded(diff);
        } else if(element instanceof NodeDefinition) {
            nodeAdded(diff);
        } else if(element instanceof Variable) {
            // Variable diffs read the parent tree node's diff, which is expected to describe the
            // owning node definition.
            variableAdded(diff, node.getParent().getData());
        } 
    }
    
    protected void removed(ITreeNode<IDiff> node) {
        IDiff diff = node.getData();
        SemanticElement element = diff.getElement();
        // Has no ResourceType branch, so removing a resource type yields no command.
        if(diff.getModel() instanceof Message) {
            messageRemoved(diff);
        } else if(element instanceof NodeDefinition) {
            nodeRemoved(diff);
        } else if(element instanceof Variable) {
            variableRemoved(diff, node.getParent().getData());
        } 
    }
    
    protected void changed(ITreeNode<IDiff> node) {
        IDiff diff = node.getData();
        SemanticElement element = diff.getElement();
        if(diff.getModel() instanceof ResourceType) {
            resourceTypeChanged(diff);
        } else if(diff.getModel() instanceof Message) {
            messageChanged(diff);
        } else if(element instanceof NodeDefinition) {
            nodeChanged(diff);
        } else if(element instanceof Variable) {
            variableChanged(diff, node.getParent().getData());
        } 
    }
    
    protected void resourceTypeAdded(IDiff diff) {
        addCommand(new ResourceTypeCreateCommand("resourcetype-create", diff, context));
    }
    
    protected void resourceTypeChanged(IDiff diff) {
        addCommand(new ResourceTypeUpdateCommand("resourcetype-update", diff, context));
    }
    
    protected void messageAdded(IDiff diff) {
        addCommand(new AddMessageCommand("message-add", diff, context));
    }
    
    protected void messageChanged(IDiff diff) {
        addCommand(new UpdateMessageCommand("message-update", diff, context));
    }
    
    protected void messageRemoved(IDiff diff) {
        addCommand(new RemoveMessageCommand("message-delete", diff, context));
    }
    
    protected void nodeAdded(IDiff diff) {
        // The model must be a NodeDefinitionDTO; type MessageNode gives a node add, and every
        // other type is handled as a super state.
        NodeDefinitionDTO node = (NodeDefinitionDTO)diff.getModel();
        if(node.getType() == NodeDefinitionType.MessageNode) {
            addCommand(new AddNodeCommand("node-add", diff, context));
        } else {
            addCommand(new AddSuperStateCommand("superstate-add", diff, context));
        }
    }
    
    protected void nodeChanged(IDiff diff) {
        // Change diffs for node definitions must implement IUpdateElement, otherwise the cast
        // throws ClassCastException.
        IUpdateElement update = IUpdateElement.class.cast(diff);
        NodeDefinitionDTO dto = (NodeDefinitionDTO)update.getLocalModel();
        NodeDefinitionDTO node = (NodeDefinitionDTO)update.getModel();
        // Copies the stored id onto the incoming model so the update targets the existing record;
        // the node type is then taken from the local DTO, not the incoming one.
        node.setId(dto.getId());
        if(dto.getType() == NodeDefinitionType.MessageNode) {
            addCommand(new UpdateNodeCommand("node-update", diff, context)); 
        } else {
            addCommand(new UpdateSuperStateCommand("superstate-update", diff, context));
            // For each template using this super state, an UpdateTemplateSuperStateCommand bound
            // to that composite's template is nested in it.
            if(isUsedInTemplates(dto)) {
	            for(WorkflowTemplateDTO template: getTemplates(dto)) {
	                TemplateDiffCommand composite = getTemplateDiffCommand(template);
	                UpdateTemplateSuperStateCommand command = new UpdateTemplateSuperStateCommand("superstate-template-update", diff, context);
	                command.setModel(composite.getModel());
	                composite.addCommand(command);
	                
	            }
            }
        }
    }

   
   protected void nodeRemoved(IDiff diff) {
       NodeDefinitionDTO dto = (NodeDefinitionDTO)diff.getModel();
       
       // Template removals are queued before the node's own remove; the final order still comes
       // from PRIORITIES, where TemplateDiffCommand (6) precedes all removes (7 to 9).
       if(isUsedInTemplates(dto)) {
	       for(WorkflowTemplateDTO template: getTemplates(dto)) {
	           TemplateDiffCommand composite = getTemplateDiffCommand(template);
	           doNodeRemoved(diff, composite);
	       }
       } 
       
       if(dto.getType() == NodeDefinitionType.MessageNode) {
           addCommand(new RemoveNodeCommand("node-delete", diff, context)); 
       } else {
           addCommand(new RemoveSuperStateCommand("superstate-delete", diff, context));
       }
    }
    
    /**
     * Separate hook so a subclass can change what is queued per template when a node is removed.
     */
    protected void doNodeRemoved(IDiff diff, TemplateDiffCommand composite) {
        RemoveTemplateNodeCommand command = new RemoveTemplateNodeCommand("template-node-delete", diff, context);
        command.setModel(composite.getModel());
        command.setNodeElementContainer(composite.getNodeElementContainer());
        composite.addCommand(command);
    }
    
    protected void variableAdded(IDiff diff, IDiff parent) {
    	// Template usage is checked on the definition stored in type, found by the parent's name;
    	// if none matches, dto is null and the base isUsedInTemplates still returns false.
    	String name = ((NodeDefinitionDTO)parent.getModel()).getName();
        NodeDefinitionDTO dto = getExistingNodeDefinition(name);
        // The new variable is attached to the parent's local NodeDefinition element.
        NodeDefinition node = (NodeDefinition)parent.getElement();
    	
        if(isUsedInTemplates(dto)) {
	    	for(WorkflowTemplateDTO template: getTemplates(dto)) {
	            TemplateDiffCommand composite = getTemplateDiffCommand(template);
	            AddVariableCommand command = new AddVariableCommand("variable-add", diff, context);
	            command.setModel(composite.getModel());
	            command.setNodeElementContainer(composite.getNodeElementContainer());
	            command.setNode(node); 
	            composite.addCommand(command);
	        }
        }
    }
    
    protected void variableChanged(IDiff diff, IDiff parent) {
	    String name = ((NodeDefinitionDTO)parent.getModel()).getName();
	    NodeDefinitionDTO dto = getExistingNodeDefinition(name);
	    NodeDefinition node = (NodeDefinition)parent.getElement();
	
	    if(isUsedInTemplates(dto)) {
		    for(WorkflowTemplateDTO template: getTemplates(dto)) {
		        TemplateDiffCommand composite = getTemplateDiffCommand(template);
		        UpdateVariableCommand command = new UpdateVariableCommand("variable-update", diff, context);
		        command.setModel(composite.getModel());
		        command.setNodeElementContainer(composite.getNodeElementContainer());
		        command.setNode(node); 
		        composite.addCommand(command);
		  }
	    }
    }
    
    protected void variableRemoved(IDiff diff, IDiff parent) {
        String name = ((NodeDefinitionDTO)parent.getModel()).getName();
        NodeDefinitionDTO dto = getExistingNodeDefinition(name);
        
        if(isUsedInTemplates(dto)) {
	        for(WorkflowTemplateDTO template: getTemplates(dto)) {
	            TemplateDiffCommand composite = getTemplateDiffCommand(template);
	            RemoveVariableCommand command = new RemoveVariableCommand("variable-delete", diff, context);
	            command.setModel(composite.getModel());
	            command.setNodeElementContainer(composite.getNodeElementContainer());
	            // Unlike add and change, the stored DTO is set as the node rather than the
	            // parent's element.
	            command.setNode(dto); 
	            composite.addCommand(command);
	      	}
        }
    }
    
    /**
     * Linear scan using equals on each composite's template, so a template gets one composite
     * however many diffs touch it; for example, two variable changes on one super state used by
     * template T end up as two children of a single T composite.
     */
    protected TemplateDiffCommand getTemplateDiffCommand(WorkflowTemplateDTO template) {
        for(ICommand command: commands) {
            if(!(command instanceof TemplateDiffCommand)) {
                continue;
            }
            TemplateDiffCommand cmd = TemplateDiffCommand.class.cast(command);
            if(cmd.getModel().equals(template)) {
                return cmd;
            }
        } 
        // No composite for this template yet, so one is created, bound to the template and
        // registered as a top-level command.
        TemplateDiffCommand cmd = new TemplateDiffCommand("template-update", "Template updated", context);
        cmd.setModel(template);
        addCommand(cmd);
        return cmd;
    }
    
    protected NodeDefinitionDTO getExistingNodeDefinition(String name) {
        return type.getNode(name);
    }
    
    /**
     * Defaults here turn off all template handling; both are protected so a subclass can supply
     * real template lookups.
     */
    protected Collection<WorkflowTemplateDTO> getTemplates(NodeDefinitionDTO node) {
        return Collections.emptyList();
    }
    
    protected boolean isUsedInTemplates(NodeDefinitionDTO node) {
        return false;
    }
    
    protected WorkflowTemplateDTODAI getTemplateDAO() {
        // Throws ClassCastException if context is any other ISynchronizationContext
        // implementation.
        return SynchronizationContext.class.cast(context).getTemplateDAO();
    }
    
    /**
     * Adds command to collection.
     * @param command command.
     */
    protected void addCommand(ICommand command) {
        commands.add(command);
    }
    
  
    
    /**
     * Wraps each command with its priority, pushes all into a min-priority queue and drains it
     * into a new list. PriorityQueue does not keep insertion order among equal priorities, so two
     * commands of the same class may come out in either order.
     */
    protected List<ICommand> getOrderedCommands() {
        List<ICommand> list = new ArrayList<ICommand>();
        // PriorityQueue rejects an initial capacity below 1
        int size = Math.max(1, commands.size());
        PriorityQueue<OrderedCommand> queue = new PriorityQueue<OrderedCommand>(size, new Comparator<OrderedCommand>() {

			@Override
            public int compare(OrderedCommand o1, OrderedCommand o2) {
	           // Priorities range from 0 to 11, so the subtraction cannot overflow.
	           return o1.priority - o2.priority; 
            }
        });
        
        for(ICommand command: commands) {
            enqueueCommand(queue, command);
        }
        
        while(!queue.isEmpty()){
            // The list holds OrderedCommand wrappers, not the original objects, so callers testing
            // for a concrete command class will not match.
            list.add(queue.poll());
        }
        return list;
    }
    
    protected void enqueueCommand(PriorityQueue<OrderedCommand> queue, ICommand command) {
        int priority = getPriority(command.getClass());
        queue.offer(new OrderedCommand(command, priority));
    }
    
    protected int getPriority(Class<? extends ICommand> clazz) {
        // A class missing from PRIORITIES makes get return null, and unboxing that throws
        // NullPointerException.
        return PRIORITIES.get(clazz);
    }
    
    /**
     * Inner wrapper that carries the sort priority; it takes the delegate's name and description,
     * and its execute and toString forward to the delegate.
     */
    class OrderedCommand extends AbstractCommand {
        int priority;
        ICommand delegate;
        
        OrderedCommand(ICommand delegate, int priority) {
            super(delegate.getName(), delegate.getDescription());
            this.delegate = delegate;
            this.priority = priority;
        }
        
        @Override
        public void execute() {
            delegate.execute();
        }
        
        public String toString(){
            return this.delegate.toString();
        }
        
    } 
}
