package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.part.ViewPart;

/**
 * Base for view actions. Subclasses override performAction(), and any Exception it throws is shown
 * to the user with Utility.reportError instead of propagating.
 */
public abstract class ViewAction extends Action {
	
	protected ViewPart viewPart;
	
	public ViewAction(ViewPart viewPart) {
		super();
		this.viewPart = viewPart;
	}
	
	public ViewAction(ViewPart viewPart, String text) {
		super(text);
		this.viewPart = viewPart;
	}
	
    public ViewAction(ViewPart viewPart, String text, ImageDescriptor image) {
    	super(text, image);
    	this.viewPart = viewPart;
    }
    
    public ViewAction(ViewPart viewPart, String text, int style) {
    	super(text, style);
    	this.viewPart = viewPart;
    }
    
    /**
     * Responds to a selection of this action.
     *
     * This method wraps performAction to ensure that any exception
     * is reported to the user.
     * @see #performAction()
     */
    public final void run() {
    	try {
    		performAction();
    	}
    	catch (Exception ex) {
    		handleActionError(ex);
    	}
    }
    
    /**
     * Final for the same reason as run(). By default this ends in performAction().
     */
    public final void runWithEvent(Event event) {
    	try {
    		performActionForEvent(event);
    	}
    	catch (Exception ex) {
    		handleActionError(ex);
    	}
    }

    /**
     * Performs this action; the default implementation does nothing.
     * This method is called from {@link #run}.
     *
     */
    protected void performAction() {
    	
    }
    
    /**
     * Performs this action for the specified event; the default implementation calls performAction().
     *
     */
    protected void performActionForEvent(Event event) {
    	performAction();
    }
    
    protected void handleActionError(Exception error) {
    	Utility.reportError("Error", error);
    }    
}
