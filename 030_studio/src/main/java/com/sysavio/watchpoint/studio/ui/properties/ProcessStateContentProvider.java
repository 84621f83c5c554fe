/*
 * Serves the variables of the sub process state last set as the viewer's input, or an empty array
 * while there is none; getElements ignores its argument.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.jbpm.gd.jpdl.model.ProcessState;

/**
 * Sub process node available variables table content provider.
 */
public class ProcessStateContentProvider implements IStructuredContentProvider 
{
    private ProcessState model;

    public void dispose() 
    {
    }

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
	{
		model = (ProcessState) newInput;
	}

	public Object[] getElements(Object parent) 
	{
		if (model != null)
		{
			return model.getVariables();
		}
		else
		{
			return (new Object[0]);
		}
	}
}
