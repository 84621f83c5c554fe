package com.sysavio.watchpoint.studio.ui.view.resourcegroup;

import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of the Resource Group view: resource types with their system id, and their groups.
 */
public class ResourceGroupLabelProvider extends LabelProvider {

	// Takes the current thread's Display, so the provider is made on the UI thread.
	private final ImageRegistry images = new ImageRegistry();

	@Override
	public String getText(Object element) {
		if (element instanceof ResourceType) {
			ResourceType type = (ResourceType) element;
			return type.getName() + " [" + type.getSystemId() + "]";
		}
		if (element instanceof ResourceGroup) {
			return ((ResourceGroup) element).getName();
		}
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		return Utility.getImage(images, element instanceof ResourceType ? "resource_type.png" : "resource_group.png");
	}

	@Override
	public void dispose() {
		images.dispose();
		super.dispose();
	}
}
