package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditorInput;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage.ResourceTypeFormPage;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * This is the details page for any message related content. This is responsible
 * for the details portion of the master/details block in the ResourceTypeEditor form page. 
 * The content of this page is a section managed by a MessageDetailsSectionPart.
 *
 */
public class MessageDetailsPage implements IDetailsPage {
	
	IManagedForm managedForm;
	Composite parentComposite;
	MessageDetailsSectionPart messageDetailsSectionPart;
	AbstractFormPart masterPart;
	IEditorPart editorPart;
	
	public MessageDetailsPage(IEditorPart parentPart, AbstractFormPart masterPart) {
		this.editorPart = parentPart;
		this.masterPart = masterPart;
	}

	/**
	 * This is responsible for creating the form for the details section of the given page for
	 * message nodes.
	 * 
	 * @param parent - the parent composite containing the details page.
	 */
	public void createContents(Composite parent) {
		parentComposite = parent;
		
		// Requires initialize to have run first; before it getManagedForm returns null.
		FormToolkit toolkit = getManagedForm().getToolkit();

		int style = ResourceTypeFormPage.getDefaultSectionStyle();
		// The section part is built on the same parent composite, so the layout set below on the
		// parent governs the section.
		messageDetailsSectionPart = new MessageDetailsSectionPart(this.editorPart, parent, toolkit, style);
		messageDetailsSectionPart.setMessageMasterPart(masterPart);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginRight = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginTop = 0;
		// Only marginWidth and marginHeight are non-zero, giving a 10-pixel border all round while
		// the per-side margins add nothing.
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		parent.setLayout(gridLayout);

		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		Section messageSection = messageDetailsSectionPart.getSection();
		messageSection.setLayoutData(gridData);
		messageSection.setText("Message Details");
	
		// Registering the part with the managed form lets the form drive its dirty, stale, refresh
		// and commit life cycle.
		getManagedForm().addPart(messageDetailsSectionPart);
	}
	
	/**
	 * Notification that the selection has changed.
	 * 
	 * @param part - the part consuming the event.
	 * @param selection - the selection that was changed to.
	 */
	public void selectionChanged(IFormPart part, ISelection selection) {
		Object input = null;
		// Any other selection type, or an empty structured selection, passes null on as the input.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			input = structuredSelection.getFirstElement();
		}
		setFormInput(input);
	}

	/**
	 * Retrieves the managed form associated with this part.
	 */
	public IManagedForm getManagedForm() {
		return managedForm;
	}

	/**
	 * Initializes the details page with the managed form this details page is
	 * associated with.
	 * 
	 * @param form - the managed form for this page.
	 */
	public void initialize(IManagedForm form) {
		this.managedForm = form;
	}

	/**
	 * Returns if the details part has dirty data.
	 * 
	 * @return the dirty state of this part.
	 */
	public boolean isDirty() {
		boolean dirty = false;
		if(messageDetailsSectionPart!=null){
			dirty = messageDetailsSectionPart.isDirty();
		}
		return dirty;
	}

	/**
	 * Returns the stale state of the part.  
	 * 
	 * @return the stale state.
	 */
	public boolean isStale() {
		boolean stale = false;
		if(messageDetailsSectionPart!=null){
			stale = messageDetailsSectionPart.isStale();
		}
		return stale;
	}

	/**
	 * Refreshes the part.
	 */
	public void refresh() {
		if(messageDetailsSectionPart!=null){
			messageDetailsSectionPart.refresh();
		}
	}

	/**
	 * Commits back data to the model.
	 * 
	 * @param  onSave - indicates if this is saving the data to the file or not.
	 */
	public void commit(boolean onSave) {
		if(messageDetailsSectionPart!=null){
			// The resource type input is handed over at each commit since commit reads the
			// resource type from it.
			messageDetailsSectionPart.setResourceTypeInput((ResourceTypeEditorInput)getManagedForm().getInput());
		}
		// Unlike the other methods this call is not guarded, so commit before createContents
		// throws a NullPointerException.
		messageDetailsSectionPart.commit(onSave);
	}
	
	/**
	 * This sets the form input used to display in the rest of the form. 
	 * 
	 * @param input - the input to the form page to display.
	 */
	public boolean setFormInput(Object input){
		// Returns false both when no section part exists yet and when the section part refuses the
		// input.
		boolean result = false;
		if(messageDetailsSectionPart!=null){
			result = messageDetailsSectionPart.setFormInput(input);
		}
		return result;
	}

	/**
	 * Tells the form part that it now has focus on whatever controls 
	 * it is supposed to have.
	 */
	public void setFocus() {
		if(messageDetailsSectionPart!=null){
			messageDetailsSectionPart.setFocus();
		}
	}
	
	/**
	 * Disposes of the details page.
	 */
	public void dispose() {
		if(messageDetailsSectionPart!=null){
			messageDetailsSectionPart.dispose();
		}
	}
}
