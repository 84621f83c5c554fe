package com.sysavio.watchpoint.studio.ui.editor.expression;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Shows the full text of a cell of an expression table as its tooltip.
 */
public class ExpressionEditorDefaultTooltip {

	public ExpressionEditorDefaultTooltip(TableViewer tableViewer) {
		ColumnViewerToolTipSupport.enableFor(tableViewer);
	}
}

