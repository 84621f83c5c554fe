/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.util;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A table layout that shares the table's width among its columns by their weights whenever the table is resized.
 */
public class AutoResizeTableLayout extends TableLayout implements ControlListener {

	private final Table table;
	private final List<ColumnLayoutData> columns = new ArrayList<ColumnLayoutData>();

	public AutoResizeTableLayout(Table table) {
		this.table = table;
		table.addControlListener(this);
	}

	public void addColumnData(ColumnLayoutData data) {
		columns.add(data);
		super.addColumnData(data);
	}

	public void controlMoved(ControlEvent e) {
	}

	public void controlResized(ControlEvent e) {
		int width = table.getClientArea().width;
		if (width <= 1 || columns.size() != table.getColumnCount()) {
			return;
		}
		int fixed = 0;
		int weights = 0;
		for (ColumnLayoutData data : columns) {
			if (data instanceof ColumnPixelData) {
				fixed += ((ColumnPixelData) data).width;
			} else if (data instanceof ColumnWeightData) {
				weights += ((ColumnWeightData) data).weight;
			}
		}
		int rest = Math.max(0, width - fixed);
		for (int i = 0; i < columns.size(); i++) {
			ColumnLayoutData data = columns.get(i);
			TableColumn column = table.getColumn(i);
			if (data instanceof ColumnPixelData) {
				column.setWidth(((ColumnPixelData) data).width);
			} else if (data instanceof ColumnWeightData && weights > 0) {
				ColumnWeightData weight = (ColumnWeightData) data;
				column.setWidth(Math.max(weight.minimumWidth, rest * weight.weight / weights));
			}
		}
	}
}

