/*
 * Serves as the details page of a master-details form for messages: it owns one
 * MessageDetailsSectionPart and forwards selection, dirty and stale checks, refresh, commit, focus
 * and dispose to it. initialize must supply the managed form before createContents, which builds
 * the section part, links it to the master part and registers it with the form. Until
 * createContents has run the section part is null, so each delegating method falls back to false
 * or to no action.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage.ResourceTypeFormPage;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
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

public class MessageDetailsPage implements IDetailsPage {
	IManagedForm managedForm;
	Composite parentComposite;
	MessageDetailsSectionPart messageDetailsSectionPart;
	AbstractFormPart masterPart;
	IEditorPart editorPart;

	
	public MessageDetailsPage(IEditorPart editorPart, AbstractFormPart masterPart) {
		this.editorPart = editorPart;
		this.masterPart = masterPart;
	}
	
	@Override
	public void createContents(Composite parent) {
		this.parentComposite = parent;
		
		// getManagedForm returns the form stored by initialize, so calling createContents first
		// fails on null.
		FormToolkit toolkit = getManagedForm().getToolkit();
		int sectionStyle = ResourceTypeFormPage.getDefaultSectionStyle();
		
		messageDetailsSectionPart = new MessageDetailsSectionPart(editorPart, parent, toolkit, sectionStyle);
		// Lets the section part mark the master part stale after a commit.
		messageDetailsSectionPart.setMessageMasterPart(this.masterPart);
		
		GridLayout parentLayout = new GridLayout(1, false);
		// The per-side margins are zeroed, so the uniform marginWidth and marginHeight of 10 give
		// the spacing on all four sides.
		parentLayout.marginRight = 0;
		parentLayout.marginLeft = 0;
		parentLayout.marginBottom = 0;
		parentLayout.marginTop = 0;
		parentLayout.marginWidth = 10;
		parentLayout.marginHeight = 10;
		parent.setLayout(parentLayout);
		
		// The section fills and grabs the horizontal space but stays at its natural height,
		// aligned to the top.
		GridData hostDetailsData = new GridData(GridData.FILL, GridData.BEGINNING, true,false);
		Section messageSection = messageDetailsSectionPart.getSection();
		
		messageSection.setLayoutData(hostDetailsData);
		messageSection.setText("Message Details");
		
		// Adding the section part to the managed form makes the form include it in its own part
		// handling.
		getManagedForm().addPart(messageDetailsSectionPart);
		
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		
		Object selected = null;
		
		if ( selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			// Only the first element is used; a non-structured selection or an empty one leaves
			// selected null.
			selected = structuredSelection.getFirstElement();			
		}
		// The section part refuses input that is not a MessageInput, null included, and keeps its
		// previous input.
		this.setFormInput(selected);		
		messageDetailsSectionPart.setFormInput(selected);
	}

	@Override
	public IManagedForm getManagedForm() {
		return this.managedForm;
	}

	@Override
	public void initialize(IManagedForm form) {
		this.managedForm = form;
	}

	@Override
	public boolean isDirty() {
		//  We are always dirty if the sub part is dirty.
		boolean dirty = false;
		if ( messageDetailsSectionPart != null) {
			dirty = messageDetailsSectionPart.isDirty();
		}
		return dirty;
	}

	@Override
	public boolean isStale() {
		//  We are always stale if the sub part is stale.
		boolean stale = false;
		if ( messageDetailsSectionPart != null) {
			stale = messageDetailsSectionPart.isStale();
		}
		return stale;
	}

	@Override
	public void refresh() {
		//  Refresh our details part if we have one.
		if ( messageDetailsSectionPart != null) {
			messageDetailsSectionPart.refresh();
		}
	}

	@Override
	public void commit(boolean onSave) {
		// Commit our details part if we have one.
		if ( messageDetailsSectionPart != null) {
			
			messageDetailsSectionPart.commit(onSave);
		}
	}
	
	@Override
	public boolean setFormInput(Object input) {
		boolean result = false;  //  Not handled.
		if ( messageDetailsSectionPart != null) {			
			result = messageDetailsSectionPart.setFormInput(input);
		}
		return result;
	}
	
	@Override
	public void setFocus() {
		//  Set focus to our details part if we have one.
		if ( messageDetailsSectionPart != null) {
			
			messageDetailsSectionPart.setFocus();
		}
	}
	
	@Override
	public void dispose() {
		//  Dispose of the details part if it is not null.
		if ( messageDetailsSectionPart != null) {
			messageDetailsSectionPart.dispose();
		}
	}
}
