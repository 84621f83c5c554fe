/*
 * Gives tree labels for workflow templates, using the template name as text and choosing one of
 * four icons. The icon is chosen by checking, in order, whether the template is published,
 * unlocked, locked by the current user, or locked by someone else.
 */
package com.sysavio.watchpoint.studio.ui.view.template;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class TemplateLabelProvider extends LabelProvider implements
		ILabelProvider {
	
	private final static String STANDARD_IMAGE_PATH = "template.png";
	private final static String LOCKED_IMAGE_PATH = "template_locked_else.png";
	private final static String LOCKEDBYME_IMAGE_PATH = "template_locked_self.png";
	private final static String PUBLISHED_IMAGE_PATH = "template_published.png";

	// Takes the current thread's Display, so the provider is made on the UI thread.
	private final ImageRegistry images = new ImageRegistry();

	@Override
	public String getText(Object element) {
		// Elements are cast without a type check, so the tree's content must hold only
		// WorkflowTemplateDTO objects.
		return ((WorkflowTemplateDTO)element).getName();
	}
	
	@Override
	public Image getImage(Object element) {
		WorkflowTemplateDTO template = (WorkflowTemplateDTO)element;
		
		// Published status is checked before lock state, so a published template shows the
		// published icon even while locked.
		if (template.isExportable()) {
			// Images are created once per path and disposed when this provider is disposed.
			return Utility.getImage(images, PUBLISHED_IMAGE_PATH);
		}
		
		if (template.getLock() == null) {
			return Utility.getImage(images, STANDARD_IMAGE_PATH);
		}
		// The lock owner id is compared with the current user name; any other owner gets the icon
		// for a lock held by someone else.
		if (template.getLock().getOwnerId().equals(Utility.getUserName())) {
			return Utility.getImage(images, LOCKEDBYME_IMAGE_PATH);
		}
		return Utility.getImage(images, LOCKED_IMAGE_PATH);
	}

	@Override
	public void dispose() {
		images.dispose();
		super.dispose();
	}
	
}
