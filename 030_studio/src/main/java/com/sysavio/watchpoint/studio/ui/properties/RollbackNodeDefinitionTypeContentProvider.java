package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Simple content provider implementation that provides the table viewer
 * with a list of WPVariables to enable users to add rollback variables to the 
 * NodeDefinition configuration
 *
 */
public class RollbackNodeDefinitionTypeContentProvider implements
		IStructuredContentProvider {

	private NodeDefinition model;
	
	@Override
	public void dispose() 
	{
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
	{
		model = (NodeDefinition)newInput;
	}

	@Override
	public Object[] getElements(Object inputElement) 
	{
		// Before any input is set, or after it is cleared to null, the table shows no rows.
		if(model != null)
		{
			return model.getRollbackVariables().toArray();
		}
		
		return new Object[0];
	}

}
