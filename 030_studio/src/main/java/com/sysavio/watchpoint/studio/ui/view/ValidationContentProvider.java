package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The tree of the Validation Errors view: the input is a list of validation messages; the roots are the groups of
 * errors, warnings and notifications that have messages, their children the messages.
 */
public class ValidationContentProvider implements ITreeContentProvider {

	private static final ValidationMessageType[] TYPES = { ValidationMessageType.Error, ValidationMessageType.Warning,
			ValidationMessageType.Notification };

	@SuppressWarnings("unchecked")
	public Object[] getElements(Object input) {
		List<ValidationMessageGroup> groups = new ArrayList<ValidationMessageGroup>();
		if (input instanceof List) {
			for (ValidationMessageType type : TYPES) {
				ValidationMessageGroup group = new ValidationMessageGroup(type, (List<ValidationMessage>) input);
				if (!group.getMessages().isEmpty()) {
					groups.add(group);
				}
			}
		}
		return groups.toArray();
	}

	public Object[] getChildren(Object element) {
		if (element instanceof ValidationMessageGroup) {
			return ((ValidationMessageGroup) element).getMessages().toArray();
		}
		return new Object[0];
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return element instanceof ValidationMessageGroup && !((ValidationMessageGroup) element).getMessages().isEmpty();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}

