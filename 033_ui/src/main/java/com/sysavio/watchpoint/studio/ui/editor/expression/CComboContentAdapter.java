/*
 * Acts as a JFace field-assist content adapter that answers every query with fixed empty values
 * and ignores every change. It reports no contents, a cursor and selection at zero, and an empty
 * insertion rectangle. It never reads from or writes to the control it is given.
 */
package com.sysavio.watchpoint.studio.ui.editor.expression;

import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.IControlContentAdapter2;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

public class CComboContentAdapter implements IControlContentAdapter, IControlContentAdapter2 {
	@Override
	public String getControlContents(Control control) {
		// The result is always empty, whatever the control holds.
		return "";
	}

	@Override
	public void setControlContents(Control control, String contents, int cursorPosition) {
	}

	@Override
	public void insertControlContents(Control control, String text, int cursorPosition) {
	}

	@Override
	public int getCursorPosition(Control control) {
		return 0;
	}

	@Override
	public Rectangle getInsertionBounds(Control control) {
		// A zero-size rectangle at the origin, with no link to where the cursor really is.
		return new Rectangle(0,0,0,0);
	}

	@Override
	public void setCursorPosition(Control control, int index) {
	}

	@Override
	public Point getSelection(Control control) {
		return new Point(0,0);
	}

	@Override
	public void setSelection(Control control, Point range) {
	}
}
