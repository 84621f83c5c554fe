package com.sysavio.watchpoint.studio.ui.view.template;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Labels each template by name and picks an icon by its state: published, unlocked, locked by the
 * current user or locked by another user.
 */
public class TemplateLabelProvider extends LabelProvider implements
		ILabelProvider {
	
	private final static String STANDARD_IMAGE_PATH = "template.png";
	private final static String LOCKED_IMAGE_PATH = "template_locked_else.png";
	private final static String LOCKEDBYME_IMAGE_PATH = "template_locked_self.png";
	private final static String PUBLISHED_IMAGE_PATH = "template_published.png";

	@Override
	public String getText(Object element) {
		return ((WorkflowTemplateDTO)element).getName();
	}
	
	@Override
	public Image getImage(Object element) {
		WorkflowTemplateDTO template = (WorkflowTemplateDTO)element;
		
		// Published takes priority over any lock, so a locked published template still shows the
		// published icon.
		if (template.isExportable()) {
			// Each call allocates a new SWT Image that must be disposed. Nothing in this class
			// disposes it.
			return new Image(Display.getCurrent(), Utility.getImageDescriptor(PUBLISHED_IMAGE_PATH).getImageData());
		}
		
		if (template.getLock() == null) {
			return new Image(Display.getCurrent(), Utility.getImageDescriptor(STANDARD_IMAGE_PATH).getImageData());
		}
		// Compares the lock owner id with the current user name. A lock with a null owner id would
		// throw here.
		if (template.getLock().getOwnerId().equals(Utility.getUserName())) {
			return new Image(Display.getCurrent(), Utility.getImageDescriptor(LOCKEDBYME_IMAGE_PATH).getImageData());
		}
		return new Image(Display.getCurrent(), Utility.getImageDescriptor(LOCKED_IMAGE_PATH).getImageData());
	}
	
}
