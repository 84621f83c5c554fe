/*
 * Event carrying the changed input; getSource narrows the inherited source to
 * IWatchPointEditorInput, so listeners need no cast.
 */
package com.sysavio.watchpoint.studio.ui.editor.input;

import java.util.EventObject;

public class InputChangedEvent extends EventObject {


	
	private static final long serialVersionUID = 3975206673787754641L;

	public InputChangedEvent(IWatchPointEditorInput source) {
		super(source);
	}
	
	public IWatchPointEditorInput getSource(){
		return (IWatchPointEditorInput)super.getSource();
	}

}
