/*
 * Supplies a JFace structured viewer with the variables of a jPDL start state. inputChanged stores
 * the new input as the model, and getElements ignores its argument and lists the variables that
 * ModelHandler reports for that stored model.
 */
package com.sysavio.watchpoint.studio.ui.properties.template;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.util.ModelHandler;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.jbpm.gd.jpdl.model.StartState;

/**
 * The Class WPStartStateContentProvider.
 */
public class WPStartStateContentProvider implements IStructuredContentProvider {

	/** The model. */
	private StartState model;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose() {
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// A null input clears the model, and any other non-StartState input throws
		// ClassCastException.
		model = (StartState)newInput;

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		if(model != null)
		{
			List<WPVariable> elements = ModelHandler.getStartStateVariables(model);
			return elements.toArray();
		}
		
		// With no input set yet, or after a null input, the viewer shows no rows.
		return new Object[0];
	}

}
