package com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.ui.forms.AbstractFormPart;

/**
 * Modify listener that marks a form part dirty on modification.
 */
public class FormPartDirtyModifyListener implements ModifyListener {

	/**
	 * Form part.
	 */
	AbstractFormPart formPart = null;

	/**
	 * Constructor.
	 */
	public FormPartDirtyModifyListener(AbstractFormPart part) {
		formPart = part;
	} // constructor
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
	 */
	public void modifyText(ModifyEvent event) {
		// The part is marked dirty only on the first change, which avoids repeated dirty
		// notifications while typing.
		if (formPart != null && formPart.isDirty() == false) {
			formPart.markDirty();
		} // if
	} // modifyText
	
} // FormPartDirtyModifyListener
