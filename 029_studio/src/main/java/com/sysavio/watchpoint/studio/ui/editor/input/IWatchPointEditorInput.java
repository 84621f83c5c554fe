/*
 * Editor input that lets listeners register and unregister for notice of changes to it.
 */
package com.sysavio.watchpoint.studio.ui.editor.input;

import org.eclipse.ui.IEditorInput;

public interface IWatchPointEditorInput extends IEditorInput {

	public void addInputChangedListener(IInputChangedListener listener);
	public void removeInputChangedListener(IInputChangedListener listener);
}
