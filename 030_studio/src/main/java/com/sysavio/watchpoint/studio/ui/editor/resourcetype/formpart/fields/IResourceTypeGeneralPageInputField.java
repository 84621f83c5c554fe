package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.fields;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * A field that a plug-in adds to the General page of the resource type editor (extension point
 * org.jbpm.gd.jpdl.resourceTypeGeneralPageFields).
 */
public interface IResourceTypeGeneralPageInputField {

	void createControls(Composite parent, GridData labelData, GridData controlData);

	void initValues();

	void setObjectValues(ResourceType resourceType);

	void setCurrentValue(ResourceType resourceType);

	void setFormPartDirtyModifyListener(FormPartDirtyModifyListener listener);

	void setWidgetPermission(boolean editable);
}

