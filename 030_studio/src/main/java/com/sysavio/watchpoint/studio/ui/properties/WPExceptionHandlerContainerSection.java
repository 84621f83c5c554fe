/*
 * Shows the exception handler container of the current selection in a
 * WPExceptionHandlerContainerComposite inside a tabbed property sheet. createControls builds the
 * composite once. setInput turns the selection into a container and keeps it in a field. refresh
 * hands that field to the composite, so createControls must run before the first refresh.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.properties.AbstractPropertySection;
import org.jbpm.gd.jpdl.model.ExceptionHandlerContainer;

/**
 * Cette classe est la section qui contient le formulaire qui affiche une ExceptionHandlerContainer.
 * 
 * Cette classe ne fait que recevoir les contrôles dans setInput(), les garder, et les afficher dans la fonction refresh().
 * 
 */
public class WPExceptionHandlerContainerSection extends AbstractPropertySection implements PropertyChangeListener
{
	/**
	 * Built once in createControls and used by every refresh, so refresh fails with a
	 * NullPointerException if it runs first.
	 */
	private WPExceptionHandlerContainerComposite exceptionHandlerContainerComposite;
	/**
	 * The last container that was found. It stays unchanged when the selection is neither a node
	 * definition nor a workflow template, and it can still be null when it reaches the composite.
	 */
	private ExceptionHandlerContainer exceptionHandlerContainer;

	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage)
	{
	    super.createControls(parent, aTabbedPropertySheetPage);
	    Composite clientArea = getWidgetFactory().createFlatFormComposite(parent);
	    exceptionHandlerContainerComposite = new WPExceptionHandlerContainerComposite(this, clientArea, getWidgetFactory());
	}
	

	public void setInput(IWorkbenchPart part, ISelection selection)
	{
	    super.setInput(part, selection);
	    
	    NodeDefinition nodeDefinition = null;
	    
	    // A selection that is not structured ends here with no refresh, so the container shown
	    // before stays on screen.
	    if (!(selection instanceof IStructuredSelection))
	    {
	      return;
	    }
	    
	    SemanticElement element = Utility.getSemanticElement(selection);
	    
	    if (element instanceof NodeDefinition)
	    {
	      nodeDefinition = (NodeDefinition) element;
	      // For a node definition, the container shown is the node it wraps, not the definition
	      // itself.
	      exceptionHandlerContainer = nodeDefinition.getNode();
	      refresh();
	    }
	    
	    if (element instanceof WorkflowTemplate)
	    {
	      // A workflow template is itself the container, so it is stored as it is.
	      exceptionHandlerContainer = (WorkflowTemplate) element;
	      refresh();
	    }
	}

	public void refresh()
	{
	    super.refresh();
	    
	    exceptionHandlerContainerComposite.setExceptionHandlerContainer(exceptionHandlerContainer);
	}
	
	public boolean shouldUseExtraSpace()
	{
		// Asks the tabbed property sheet to give this section any spare vertical space.
		return true;
	}


	/**
	 * Required by PropertyChangeListener interface.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
	}

}
