/*
 * Creates the node-definition composite when the tab's controls are built, and passes it the
 * selected element and the editor whenever the selection changes.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.common.properties.AbstractPropertySection;

/**
 * Node definition tab container: binds a message node or super state to a resource type's definition
 */
public class NodeDefinitionTypeSection extends AbstractPropertySection
{
    private NodeDefinitionTypeSectionComposite composite;

    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage)
    {
        super.createControls(parent, aTabbedPropertySheetPage);
        composite = new NodeDefinitionTypeSectionComposite(parent, getWidgetFactory());
    }

    public void setInput(IWorkbenchPart part, ISelection selection)
    {
        super.setInput(part, selection);
        // A selection that does not yield a NodeDefinition leaves the composite with its previous
        // input. The null check on composite covers input that arrives before createControls.
        NodeDefinition nodeDefinition = Utility.get(Utility.getSemanticElement(selection), NodeDefinition.class);
        if (composite != null && nodeDefinition != null)
        {
            composite.setInput(nodeDefinition, Utility.get(editor, EditorPart.class));
        }
    }
}
