/*
 * Puts a list of objects on the shared GEF clipboard when executed, where
 * TemplateEditorPasteCommand later reads them back.
 */
package com.sysavio.watchpoint.studio.ui.editor;

import java.util.List;

import org.eclipse.gef.ui.actions.Clipboard;

public class TemplateEditorCopyCommand {

	List<Object> copiableObjects;

	public TemplateEditorCopyCommand(List<Object> copiableObjects) {
		super();
		this.copiableObjects = copiableObjects;
	}

	public void execute() {
		// Replaces whatever the clipboard held; the paste command expects these objects to be edit
		// parts whose models are Node.
		Clipboard.getDefault().setContents(copiableObjects);
	}

	/**
	 * @return the copiableObjects
	 */
	public List<Object> getCopiableObjects() {
		return copiableObjects;
	}

	/**
	 * @param copiableObjects
	 *            the copiableObjects to set
	 */
	public void setCopiableObjects(List<Object> copiableObjects) {
		this.copiableObjects = copiableObjects;
	}

}
