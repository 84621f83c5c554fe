/*
 * Produces cell text and icons for the validation tree, where a row is either a
 * ValidationMessageGroup header or a single ValidationMessage. Column 0 shows the message text
 * read through ValidationMessages, or a group title with a count. Columns 1 and 2 show the
 * element's name and type, taken from a NamedElement or, for DTOs, from DTONameDecorator. Icons
 * are kept in an ImageRegistry keyed by message type name and released in dispose.
 */
package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.util.ValidationMessages;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.jbpm.gd.common.model.NamedElement;

/**
 * Label provider to display columns in the validation errors view. 
 *
 */
public class ValidationLabelProvider 
   extends LabelProvider
   implements ITableLabelProvider 
{
	private static final String ERROR_IMAGE = "validation_error.png";
	private static final String WARNING_IMAGE = "validation_warning.png";
	private static final String NOTIFICATION_IMAGE = "validation_notification.png";
	
	/**
	 * Owns the images made from the registered descriptors; they are created on first get and
	 * freed with the registry.
	 */
	private ImageRegistry imageRegistry = new ImageRegistry();
	
	/**
	 * Keys are the enum constant names, which is what getMessageImage looks up with
	 * messageType.name().
	 */
	public ValidationLabelProvider() {
		String key = ValidationMessageType.Error.name();
		imageRegistry.put(key, Utility.getImageDescriptor(ERROR_IMAGE));
		key = ValidationMessageType.Warning.name();
		imageRegistry.put(key, Utility.getImageDescriptor(WARNING_IMAGE));
		key = ValidationMessageType.Notification.name();
		imageRegistry.put(key, Utility.getImageDescriptor(NOTIFICATION_IMAGE));
	}
	
	public Image getColumnImage(Object element, int columnIndex) 
	{
		// Only message rows get an icon, and only in the first column; group rows have none.
		if (columnIndex == 0 && element instanceof ValidationMessage) {
			ValidationMessage message = (ValidationMessage)element;
	    	return getMessageImage(message.getType());
		} else {
			return null;
		}
	}
	
	private Image getMessageImage(ValidationMessageType messageType) {
		if (messageType == null) {
			return null;
		} else {
			return imageRegistry.get(messageType.name());
		}
	}
	
	public String getColumnText(Object element, int columnIndex) 
	{
		// Stays empty for unknown element kinds and unknown columns, but columns 1 and 2 can end
		// up null when DTONameDecorator does not recognise the DTO.
		String columnText = "";
		
		if (element instanceof ValidationMessage) {
			ValidationMessage message = (ValidationMessage)element;
		    switch (columnIndex)
		    {
		      case 0:
		    	try {
					columnText = ValidationMessages.getInstance().getMessage(message);
				} catch (Exception e) {
					// Any failure to look up the text is rethrown as a UIException naming the
					// message code.
					throw new UIException("Could not read validation message " + message.getCode() + " from property file.", e);
				}
		        break;
		      case 1:
		    	if (message.getElement() instanceof NamedElement) {
		    		columnText = ((NamedElement) message.getElement()).getName();
		    	} else if (message.getElement() instanceof IWatchPointDTO) {
		    		DTONameDecorator nameDecorator = new DTONameDecorator((IWatchPointDTO)message.getElement());
		    		columnText = nameDecorator.getName();
		    	}
		        break;
		      case 2:
		    	if (message.getElement() instanceof NamedElement) {
			    	columnText = ((NamedElement) message.getElement()).getLabel();
		    	} else if (message.getElement() instanceof IWatchPointDTO) {
		    		DTONameDecorator nameDecorator = new DTONameDecorator((IWatchPointDTO)message.getElement());
		    		columnText = nameDecorator.getType();
		    	}
		        break;
		      default :
		    	break;
		    }			
		} else if (element instanceof ValidationMessageGroup) {
			ValidationMessageGroup group = (ValidationMessageGroup)element;
			if (columnIndex == 0)
			{
				// A group with null messages counts as 0; for example, a Warning group holding 3
				// messages shows "Warnings (3 items)", and a group of 1 still shows "items".
				int count = (group.getMessages() != null ? group.getMessages().size() : 0);
			    columnText = getDisplayText(group.getMessageType()) + " (" + count + " items)";
			}
		}

	    return columnText;
	}
	
	private String getDisplayText(ValidationMessageType messageType) {
		// A null or unmatched type falls back to "Undefined".
		String text = "Undefined";
		if (messageType == null) {
			return text;
		}
		
		switch (messageType) {
		case Notification:
			text = "Notifications";
			break;
		case Warning:
			text = "Warnings";
			break;
		case Error:
			text = "Errors";
			break;
		default:
			break;
		}
		return text;
	}
	
	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means property changes never make the viewer re-read labels; only a
		// refresh or a new input does.
		return false;
	}
	
	/**
	 * Disposes any resources
	 */
	@Override
	public void dispose() {
		super.dispose();
		// The null check and reset make a second dispose call do nothing.
		if (imageRegistry != null) {
			imageRegistry.dispose();
			imageRegistry = null;
		}
	}
}
