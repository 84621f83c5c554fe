/*
 * Validates an in-place name edit on a diagram element and returns a ChangeNameCommand that
 * applies it. Invalid names are rejected by throwing StudioRuntimeException rather than by
 * returning no command. For node elements, uniqueness is checked against the container found from
 * the host's parent edit part through getParentElement, and renaming an automatic task inside a
 * message-node definition is refused.
 */
package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.external.wpexport.impl.template.UniqueNodeNameGenerator;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.DirectEditRequest;
import org.jbpm.gd.common.command.ChangeNameCommand;
import org.jbpm.gd.common.model.NamedElement;
import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.common.policy.DirectEditPolicy;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.notation.JpdlNodeContainer;
import org.jbpm.gd.jpdl.notation.JpdlRootContainer;

public class WPDirectEditPolicy extends DirectEditPolicy {
    @Override
    protected Command getDirectEditCommand(DirectEditRequest request) {
        // Surrounding spaces are dropped, so a name of only spaces counts as blank; for example "
        // Task " is stored as "Task".
        String value = request.getCellEditor().getValue().toString().trim();
        final EditPart editPart = getHost();

        NamedElement namedElement = (NamedElement) ((NotationElement) editPart.getModel()).getSemanticElement();

        // The command is built before the checks but is only returned if none of them throws.
        ChangeNameCommand command = new ChangeNameCommand();
        command.setNamedElement(namedElement);
        command.setName(value);

        if (namedElement.isNameMandatory() && "".equals(value)) {
            throw new StudioRuntimeException("Name cannot be blank.");
        }

        // For NodeElement objects we need to validate that the name remains unique within the container.
        if (namedElement instanceof NodeElement) {
            // Only validate the name change if it is something different,
            // otherwise ignore it.
            if (!value.equals(namedElement.getName())) {
                // The parent edit part's model decides which container the new name must be unique
                // in.
                NodeElementContainer container = getParentElement(editPart.getParent());
                
                // Node cannot be changed if it is an automatic task within a message node definition.
                boolean isNodeDefinition = isNodeDefinition(container);
                if (namedElement instanceof AutomaticTaskNode && isNodeDefinition) {
                    throw new StudioRuntimeException("Changing the node name is not allowed");                   
                }
                
                // Checked against the container found just above, and only when the trimmed name
                // differs from the current one, so an unchanged name never clashes with itself.
                UniqueNodeNameGenerator nameHelper = new UniqueNodeNameGenerator(false);
                nameHelper.setRootContainer(container);
                if (nameHelper.nameExists(value)) {
                    throw new StudioRuntimeException("There is already a node named " + value + ".");
                }
            }
        }

        return command;
    }

    private boolean isNodeDefinition(NodeElementContainer container) {
        // True only for a NodeDefinition of type MessageNode; any other container, including null,
        // gives false.
        if (container instanceof NodeDefinition) {
            NodeDefinition node =
                NodeDefinition.class.cast(container);
            if (node.getNodeType() == NodeDefinitionType.MessageNode) {
                return true;
            } 
        }
        return false;
    }

    protected NodeElementContainer getParentElement(EditPart editPart) {
        Object obj = editPart.getModel();

        // A root container counts only when its semantic element is a NodeElementContainer; any
        // other model, or a container meeting neither case, gives null.
        if (obj instanceof JpdlRootContainer) {
            JpdlRootContainer rootContainer = JpdlRootContainer.class.cast(obj);
            if (rootContainer.getSemanticElement() instanceof NodeElementContainer) {
                return (NodeElementContainer) rootContainer.getSemanticElement();
            }
        } else if (obj instanceof JpdlNodeContainer) {
            JpdlNodeContainer nodeContainer = JpdlNodeContainer.class.cast(obj);
            // A node container whose semantic element is a container returns itself; otherwise a
            // nested one yields its parent's semantic element.
            if (nodeContainer.getSemanticElement() instanceof NodeElementContainer) {
                return (NodeElementContainer) nodeContainer.getSemanticElement();
            } else if (nodeContainer.getContainer() != null) {
                return (NodeElementContainer) nodeContainer.getContainer().getSemanticElement();
            }
        }

        return null;
    }
}
