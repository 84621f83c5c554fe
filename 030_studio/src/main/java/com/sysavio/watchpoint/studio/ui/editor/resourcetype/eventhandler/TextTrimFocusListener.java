package com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Text;

/**
 * Trims the text of a text field when it loses the focus.
 */
public class TextTrimFocusListener extends FocusAdapter {

	@Override
	public void focusLost(FocusEvent event) {
		if (event.widget instanceof Text) {
			Text text = (Text) event.widget;
			String trimmed = text.getText().trim();
			if (!trimmed.equals(text.getText())) {
				text.setText(trimmed);
			}
		}
	}
}

