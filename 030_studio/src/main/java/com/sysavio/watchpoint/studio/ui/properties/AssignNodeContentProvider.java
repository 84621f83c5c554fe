package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.AssignNode;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Assign node available variables table content provider.
 * provides all variables defined for the current workflow; i.e all variables declared in the variable controller
 */
public class AssignNodeContentProvider implements IStructuredContentProvider {

	private AssignNode model;
	
    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Any input that is not an AssignNode fails this cast; a null input leaves the provider
        // returning no rows.
        model = (AssignNode) newInput;
    }

    public Object[] getElements(Object parent) {
        // Only the first task's controller is read; with no model, no tasks or no controller the
        // table gets an empty array rather than null.
        if (model != null && model.getTasks()!=null && model.getTasks().length>0 && model.getTasks()[0].getController() !=null){
            return model.getTasks()[0].getController().getVariables();
        } else{
            return new Object[0];
        }
    }
}
