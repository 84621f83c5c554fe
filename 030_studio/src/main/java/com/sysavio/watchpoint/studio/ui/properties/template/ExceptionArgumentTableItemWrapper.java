/*
 * A table row wrapper that lays two Text widgets over columns 0 and 1 of a new TableItem through
 * TableEditors and stores itself as that item's data. Gaining focus in either Text selects the
 * row, and losing focus writes the edited text back to the generic element. Disposing the
 * TableItem disposes both Texts, and each Text's own dispose listener then disposes its
 * TableEditor.
 */
package com.sysavio.watchpoint.studio.ui.properties.template;

import com.sysavio.watchpoint.studio.ui.properties.WPExceptionHandlerContainerComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jbpm.gd.common.model.GenericElement;

/**
 * One row of the arguments table of an exception handler's action: the argument name and value,
 * edited in place. The name can be changed only when the row is editable; a changed value is
 * written back to the argument's generic element. A row without an element (an argument the action
 * does not set) shows empty fields.
 */
public class ExceptionArgumentTableItemWrapper implements DisposeListener, FocusListener {

	private final WPExceptionHandlerContainerComposite parent;

	private final GenericElement genericElement;

	private TableItem tableItem;

	private Text nameText;

	private Text valueText;

	public ExceptionArgumentTableItemWrapper(WPExceptionHandlerContainerComposite parent, Table table,
			GenericElement genericElement, boolean isEditable) {
		this.parent = parent;
		this.genericElement = genericElement;
		// The item must exist before createText runs, because each TableEditor is attached to this
		// item.
		tableItem = new TableItem(table, SWT.NONE);
		tableItem.addDisposeListener(this);
		// Storing the wrapper as item data lets code that holds only the TableItem get back to the
		// wrapper and its generic element.
		tableItem.setData(this);
		nameText = createText(table, 0);
		nameText.setText(nonNull(genericElement == null ? null : genericElement.getName()));
		nameText.setEnabled(isEditable);
		valueText = createText(table, 1);
		valueText.setText(nonNull(genericElement == null ? null : genericElement.getValue()));
		// The value can be edited only when there is an element to write it to, while the name's
		// enablement depends on isEditable alone.
		valueText.setEnabled(genericElement != null);
	}

	public WPExceptionHandlerContainerComposite getParent() {
		return parent;
	}

	public TableItem getTableItem() {
		return tableItem;
	}

	public GenericElement getGenericElement() {
		return genericElement;
	}

	protected Text createText(Table table, int columnIndex) {
		final TableEditor editor = new TableEditor(table);
		Text text = new Text(table, SWT.NONE);
		text.pack();
		// The editor's minimum width comes from the packed, preferred size of the empty Text, so
		// the column cannot squeeze it below that width.
		editor.minimumWidth = text.getSize().x;
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		editor.setEditor(text, tableItem, columnIndex);
		text.addFocusListener(this);
		// A TableEditor is not a widget and is not disposed with the table, so it is disposed
		// together with the Text it positions.
		text.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				editor.dispose();
			}
		});
		return text;
	}

	public void focusGained(FocusEvent e) {
		if (e.widget == nameText || e.widget == valueText) {
			tableItem.getParent().setSelection(tableItem);
		}
	}

	public void focusLost(FocusEvent e) {
		// Without an element there is nothing to save, and the empty fields stay as they are.
		if (genericElement == null) {
			return;
		}
		if (e.widget == nameText) {
			String name = nameText.getText().trim();
			// A name that is blank after trimming is rejected: for example, typing "   " puts the
			// stored name back. A non-blank name is saved trimmed, and only when it differs.
			if (name.length() == 0) {
				nameText.setText(nonNull(genericElement.getName()));
			} else if (!name.equals(genericElement.getName())) {
				genericElement.setName(name);
			}
		} else if (e.widget == valueText) {
			// The value is saved untrimmed. When the stored value is null, even empty text
			// differs, so "" is written.
			if (!valueText.getText().equals(genericElement.getValue())) {
				genericElement.setValue(valueText.getText());
			}
		}
	}

	public void widgetDisposed(DisposeEvent e) {
		dispose(nameText);
		dispose(valueText);
	}

	private void dispose(Text text) {
		if (text != null && !text.isDisposed()) {
			// The focus listener is removed before disposal so that focusLost does not run on a
			// widget that is being torn down.
			text.removeFocusListener(this);
			text.dispose();
		}
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
