/*
 * Holds input-change listeners in the Eclipse EventManager base class and sends each event to all
 * of them. Each call runs inside SafeRunnable, so an exception from one listener is handled there
 * and the remaining listeners are still notified.
 */
package com.sysavio.watchpoint.studio.ui.editor.input;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.jface.util.SafeRunnable;

public class InputChangedEventManager extends EventManager {

	public void addInputChangedListener(IInputChangedListener listener){
		super.addListenerObject(listener);
	}
	
	public void removeInputChangedListener(IInputChangedListener listener){
		super.removeListenerObject(listener);
	}
	
	public void removeAllListeners(){
		super.clearListeners();
	}
	
	public IInputChangedListener[] getAllListeners(){
		// getListeners() returns an Object[], so copy into a typed array
		Object[] listeners = super.getListeners();
		IInputChangedListener[] result = new IInputChangedListener[listeners.length];
		System.arraycopy(listeners, 0, result, 0, listeners.length);
		return result;
	}
	
	/**
	 * True when at least one listener is registered.
	 */
	public boolean isInputChangedListenerAttached(){
		return super.isListenerAttached();
	}
	
	public void fireInputChanged(final InputChangedEvent event){
		Object[] listeners = super.getListeners();
		// Listeners are called in the order of the array returned by getListeners.
		for (int i = 0; i < listeners.length; ++i) {
			final IInputChangedListener listener = (IInputChangedListener) listeners[i];
			SafeRunnable.run(new SafeRunnable() {
				public void run() {
					listener.inputChanged(event);
				}
			});
		}
		
	}
}
