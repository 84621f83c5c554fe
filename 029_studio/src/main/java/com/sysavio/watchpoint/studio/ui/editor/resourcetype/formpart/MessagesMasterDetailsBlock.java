package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage.ResourceTypeFormPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The Class MessagesMasterDetailsBlock contains the sub page for creating and editing Messages
 * of the Resource Type being edited.
 * It simply consists of a MessageMasterSectionPart and a MessageDetailsPage, and therefore simply
 * overrides the createMasterPart and registerPages methods (called in order to set up the master and 
 * details pages, which go inside the master and details parts of the SashForm).
 */
public class MessagesMasterDetailsBlock extends MasterDetailsBlock {
	
	/** The master composite. */
	Composite masterComposite;
	
	/** 
	 * The master section part is a section containing main input for the Messages.
	 * It contains a table with Message list.
	 */
	MessageMasterSectionPart messagesSectionPart;
	
	/** 
	 * The messageDetailsPage contains the Sections for a Message selected in the table.
	 * */
	MessageDetailsPage messageDetailsPage;
	
	/** The editor part. */
	IEditorPart editorPart;
	
	/**
	 * Instantiates a new Messages master details block.
	 *
	 * @param parentPart the parent part
	 */
	public MessagesMasterDetailsBlock(IEditorPart parentPart) {
		// The editor part is passed down in the ctor. to all the sub-parts.
		this.editorPart = parentPart;
	}

	/**
	 * Creates the master part.
	 *
	 * @param managedForm the managed form
	 * @param parent the parent
	 */
	@Override
	protected void createMasterPart(final IManagedForm managedForm, Composite parent) {
		FormToolkit toolkit = managedForm.getToolkit();
		
		// Create a SectionPart for the Messages section
		this.masterComposite = toolkit.createComposite(parent);
		toolkit.paintBordersFor(masterComposite);
		// The editor part is handed to the master section so it can reach the Resource Type
		// editor's input.
		this.messagesSectionPart = new MessageMasterSectionPart(this.editorPart, masterComposite, 
				toolkit, ResourceTypeFormPage.getDefaultSectionStyle());
		Section messagesSection = messagesSectionPart.getSection();
		messagesSection.setText("Messages"); //$NON-NLS-1$
		// The section must be added to the managed form, otherwise getManagedForm is unavailable
		// to it and its selection events never reach the details part.
		managedForm.addPart(this.messagesSectionPart);

		GridData gd = new GridData (SWT.FILL, SWT.FILL, true, true);
		masterComposite.setLayoutData(gd);
		GridLayout gl = new GridLayout(1, false);
		gl.marginRight = 0;
		gl.marginLeft = 0;
		gl.marginBottom = 0;
		gl.marginTop = 0;
		// Only marginWidth and marginHeight are non-zero, so the composite gets a uniform 10-pixel
		// inset on every side.
		gl.marginWidth = 10;
		gl.marginHeight = 10;
		masterComposite.setLayout(gl);
		
		messagesSection.setLayoutData(new GridData (SWT.FILL, SWT.FILL, true, true));
	}
	
	/** 
	 * Create the Toolbar actions, something we don't need.
	 *
	 * @param managedForm the managed form
	 */
	@Override
	protected void createToolBarActions(IManagedForm managedForm) {
	}
	
	/**
	 * Register pages in the details part. There is one details page, for the Message
	 * selected in the master part.
	 *
	 * @param detailsPart the details part
	 */
	@Override
	protected void registerPages(DetailsPart detailsPart) {
		
		// only allow two pages!
		detailsPart.setPageLimit(2);
	
		// create the page and register it with its MessageInput class - the details part manages this
		this.messageDetailsPage = new MessageDetailsPage(editorPart, messagesSectionPart);
		// Pages are looked up by the class of the selected element. The table supplies
		// MessageInput objects, so this key must match the content provider's element type.
		detailsPart.registerPage(MessageInput.class, messageDetailsPage);
	}
}
