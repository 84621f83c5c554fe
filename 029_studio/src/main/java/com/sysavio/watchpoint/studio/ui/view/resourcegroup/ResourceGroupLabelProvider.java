package com.sysavio.watchpoint.studio.ui.view.resourcegroup;

import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of the Resource Group view: resource types with their system id, and their groups.
 */
public class ResourceGroupLabelProvider extends LabelProvider {

	private final Map<String, Image> images = new HashMap<String, Image>();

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
		String path = element instanceof ResourceType ? "resource_type.png" : "resource_group.png";
		Image image = images.get(path);
		if (image == null) {
			image = Utility.getImageDescriptor(path).createImage();
			images.put(path, image);
		}
		return image;
	}

	@Override
	public void dispose() {
		for (Image image : images.values()) {
			image.dispose();
		}
		super.dispose();
	}
}
