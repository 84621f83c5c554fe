/*
 * Callback for listeners told when a WatchPoint editor input changes.
 */
package com.sysavio.watchpoint.studio.ui.editor.input;

public interface IInputChangedListener {

	public void inputChanged(InputChangedEvent event);
}
