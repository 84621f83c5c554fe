/*
 * Gives the debug views their text and editors. Values show their value string and stack frames
 * their name, the detail pane gets the value string, and a file element opens in the jPDL
 * graphical editor. A DebugException from the model becomes no text or an empty detail rather than
 * an error.
 */
package com.sysavio.watchpoint.studio.debugger.ui;

import com.sysavio.watchpoint.studio.debugger.model.JpdlStackFrame;
import com.sysavio.watchpoint.studio.debugger.model.JpdlValue;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Presentation of the jPDL debug model (id "com.sysavio.watchpoint.studio.debugger.jpdl"): the text
 * of values and frames, and the template editor for the template file of a suspended process.
 */
public class JpdlModelPresentation extends LabelProvider implements IDebugModelPresentation {

	/**
	 * The presentation has no settings, so attributes are ignored.
	 */
	public void setAttribute(String attribute, Object value) {
	}

	public String getText(Object element) {
		try {
			if (element instanceof JpdlValue) {
				return ((JpdlValue) element).getValueString();
			}
			if (element instanceof JpdlStackFrame) {
				return ((JpdlStackFrame) element).getName();
			}
		} catch (DebugException e) {
			// no text
		}
		// Any other element, and a lookup that throws, gives null.
		return null;
	}

	public void computeDetail(IValue value, IValueDetailListener listener) {
		String detail = "";
		try {
			detail = value.getValueString();
		} catch (DebugException e) {
			// empty detail
		}
		// The listener is called even when the lookup fails, then with the empty string, so every
		// detail request gets an answer.
		listener.detailComputed(value, detail);
	}

	public IEditorInput getEditorInput(Object element) {
		// getEditorId makes the same IFile check, so a non-file element gets neither an input nor
		// an editor id.
		return (element instanceof IFile) ? new FileEditorInput((IFile) element) : null;
	}

	public String getEditorId(IEditorInput input, Object element) {
		return (element instanceof IFile) ? "org.jbpm.gd.jpdl.editor" : null;
	}
}
