/*
 * Turns an inline rename in the diagram into a ChangeNameCommand. The edited text is trimmed
 * first. A blank name is rejected when the element requires a name, and a node name already used
 * in the workflow is rejected too. Rejection throws StudioRuntimeException; it does not return a
 * null command. Labels and nodes in the WP editor both install this policy.
 */
package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.DirectEditRequest;
import org.jbpm.gd.common.command.ChangeNameCommand;
import org.jbpm.gd.common.model.NamedElement;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.common.policy.DirectEditPolicy;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.notation.JpdlRootContainer;

/**
 * {@link DirectEditPolicy} for WP displayed objects.
 */
public class WPDirectEditPolicy extends DirectEditPolicy
{

    protected Command getDirectEditCommand(DirectEditRequest request)
    {
        // Because the text is trimmed, a name of only spaces counts as blank, and "  a  " is
        // stored as "a".
        String value = request.getCellEditor().getValue().toString().trim();
        NamedElement namedElement = (NamedElement)((NotationElement)getHost().getModel()).getSemanticElement();
        
        if (namedElement.isNameMandatory() && "".equals(value))
        {
            throw new StudioRuntimeException("Name cannot be blank.");
        }

        // Perform uniqueness check. Nodes must be unique within workflow.
        if (namedElement instanceof NodeElement)
        {
            Object container = getHost().getParent().getModel();
            // When the name is unchanged the check is skipped, so the node is never reported as
            // clashing with itself.
            if (!value.equals(namedElement.getName()))
            {
                // Only a node whose parent edit part holds the root container is checked. Nodes
                // under any other container skip the uniqueness check.
                if (container instanceof JpdlRootContainer)
                {
                    SemanticElement semanticElement = ((JpdlRootContainer)container).getSemanticElement();
                    if (semanticElement instanceof NodeElementContainer)
                    {
                        NodeElementContainer wfContainer = (NodeElementContainer)semanticElement;
                        if (wfContainer.getNodeElementByName(value) != null)
                        {
                            throw new StudioRuntimeException("There is already a node named " + value + ".");
                        }
                    }
                }
            }
        }
        ChangeNameCommand command = new ChangeNameCommand();
        command.setNamedElement(namedElement);
        command.setName(value);
        
        return command;
    }

}
