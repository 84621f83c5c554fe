/*
 * Declares one input field of a resource type form: building SWT controls under a parent,
 * initialising and clearing them, exchanging values with a ResourceType, and validation.
 */
package com.sysavio.watchpoint.studio.ui.wizard.resource.fields;

import com.sysavio.watchpoint.studio.dto.ResourceType;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;

public interface IResourceTypeInputField {

	Composite createControls(Composite parent, FormData combosData);
	void initValues();
	void setObjectValues(ResourceType resourceType);
	void clearControls();
	String validate();
	void setValidationListener(ModifyListener listener);
	Composite getComposite();
}
