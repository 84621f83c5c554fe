package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.ui.util.ValidationMessages;
import com.sysavio.watchpoint.studio.ui.view.DTONameDecorator;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import org.jbpm.gd.common.model.NamedElement;

/**
 * The text of a validation message for problem markers: the element's name, then the message of the code.
 */
public class ValidationMessageUtil {

	public static String getMessageFromValidationMessage(ValidationMessage message) {
		String text;
		try {
			text = ValidationMessages.getInstance().getMessage(message);
		} catch (Exception e) {
			// the message texts cannot be read: the code stands for the text
			text = message.getCode();
		}
		String elementName = null;
		if (message.getElement() instanceof NamedElement) {
			elementName = ((NamedElement) message.getElement()).getName();
		} else if (message.getElement() instanceof IWatchPointDTO) {
			elementName = new DTONameDecorator((IWatchPointDTO) message.getElement()).getName();
		}
		return elementName != null && elementName.length() > 0 ? elementName + " : " + text : text;
	}
}

