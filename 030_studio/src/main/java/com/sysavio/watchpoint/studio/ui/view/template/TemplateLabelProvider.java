package com.sysavio.watchpoint.studio.ui.view.template;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * A label provider that displays both the name and a small image for this node.
 */
public class TemplateLabelProvider extends LabelProvider implements ILabelProvider {
    
    private static final String STANDARD_IMAGE_PATH = "template.png"; // Standard image
    
    private Image standardImage;
    
    /**
     * Gets the text to display of an element.
     */
    public String getText(Object element) {
        // Assumes every element handed to this provider is a WorkflowTemplateDTO; any other type
        // fails with a ClassCastException.
        WorkflowTemplateDTO pt = (WorkflowTemplateDTO) element;
        return pt.getName();
    }
    
    /**
     * Gets an image for an element.
     */
    public Image getImage(Object element) {

        // Creates the Image once from the current thread's Display and reuses it, so the first
        // call must run on the UI thread.
        if (standardImage == null) {
            standardImage = new Image(Display.getCurrent(), Utility.getImageDescriptor(STANDARD_IMAGE_PATH).getImageData());
        }
        return standardImage;
    }
    
    /**
     * Releases the image held by this provider.
     */
    public void dispose() {
        if (standardImage != null) {
            standardImage.dispose();
            standardImage = null;
        }
        super.dispose();
    }
}
