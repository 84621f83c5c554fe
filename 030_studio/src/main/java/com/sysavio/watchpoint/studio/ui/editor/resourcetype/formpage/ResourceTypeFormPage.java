package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditor;
import com.sysavio.watchpoint.studio.ui.model.IEditableElement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * Base page for resource type editors; createFormContent fixes the order in which subclasses
 * build, lay out, fill and lock their widgets.
 */
public abstract class ResourceTypeFormPage extends FormPage {

	public ResourceTypeFormPage(ResourceTypeEditor editor, String id, String title) {
		super(editor, id, title);
	}

	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);

		// Controls must exist before layout data is attached to them, and layout must be set
		// before data is filled in, so this order cannot be rearranged.
		createPageControls();
		initializePageLayout();
		populatePageData();
		// Permissions come after population so that setting text on a read-only field does not
		// happen before it is locked.
		setWidgetPermissions();
		managedForm.getForm().pack();
	}

	protected abstract void createPageControls();

	protected abstract void initializePageLayout();

	protected void populatePageData() {
		// Passing the editor input to the managed form reaches every registered form part, which
		// then fills its own widgets.
		getManagedForm().setInput(getEditorInput());
	}

	/**
	 * Update method that's called when the editor fires a property or save change.
	 * very similar to the IWorkbenchPart setInput, but more specific in our
	 * usage context.
	 * 
	 * @param input
	 */
	public void setEditorInput(IEditorInput input) {
		super.setInput(input);
	}

	/**
	 * Establish widget permissions based on whether or not the underlying
	 * editor input has become editable through the life of the editor.
	 */
	protected void setWidgetPermissions() {
	}

	/**
	 * Style for Section: a combination of TITLE_BAR, EXPANDED, COMPACT and
	 * CLIENT_INDENT.
	 * 
	 * @return int representing the style parameter for section
	 */
	public static int getDefaultSectionStyle() {
		return ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED | ExpandableComposite.COMPACT
				| ExpandableComposite.CLIENT_INDENT;
	}

	/**
	 * Creates the grid layout based on the parameters passed in. Also
	 * initializes margin right/left, top and bottom to zero, initializes
	 * margin width/height to 10, and vertical spacing to 15.
	 * 
	 * @param numColumns
	 * @param equalColumnSize
	 * @return
	 */
	protected GridLayout createGridLayout(int numColumns, boolean equalColumnSize) {
		GridLayout gridLayout = new GridLayout(numColumns, equalColumnSize);
		gridLayout.marginRight = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		gridLayout.verticalSpacing = 15;
		return gridLayout;
	}

	/**
	 * @return data to set for a section's layout
	 */
	protected GridData createSectionGridData() {
		return new GridData(SWT.FILL, SWT.BEGINNING, true, false);
	}

	/**
	 * @return the resource type adapted from the editor input.
	 */
	protected ResourceType getResourceType() {
		IEditorInput input = getEditorInput();
		// A null input yields null instead of a cast failure; callers must handle a null resource
		// type.
		return (input != null) ? input.getAdapter(ResourceType.class) : null;
	}

	/**
	 * @return true if the current editor input is editable.
	 */
	protected boolean isInputEditable() {
		// Defaults to editable when there is no input or the input does not adapt to
		// IEditableElement.
		boolean isEditable = true;
		IEditorInput input = getEditorInput();
		if (input != null) {
			IEditableElement editableElement = input.getAdapter(IEditableElement.class);
			if (editableElement != null)
				isEditable = editableElement.canEdit();
		}
		return isEditable;
	}
}
