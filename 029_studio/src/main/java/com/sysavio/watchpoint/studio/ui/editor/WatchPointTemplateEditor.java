package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.service.IWorkflowTemplateService;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.ui.TemplateResourcesUtility;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.ServiceErrors;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.view.template.TemplateExplorer;

import java.util.EventObject;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.jbpm.gd.common.editor.ContentProvider;
import org.jbpm.gd.common.editor.Editor;
import org.jbpm.gd.common.editor.GraphicalViewer;
import org.jbpm.gd.common.editor.OutlineViewer;
import org.jbpm.gd.common.editor.SelectionSynchronizer;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.editor.JpdlDeploymentEditorPage;
import org.jbpm.gd.jpdl.editor.JpdlSelectionSynchronizer;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Editor for WatchPoint workflow templates. Saves go through the workflow
 * template service and edits are only kept while the current user holds the lock.
 */
public class WatchPointTemplateEditor extends Editor implements IPartListener2 {
	
	private static final String PROCESSIMAGE_JPG = "processimage.jpg"; 
	
	WorkflowTemplateDTO templateDTO;

	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// The DTO is read before super.init so it is set when the command stack listener and part
		// name logic run; a non-WPFileEditorInput input fails with a ClassCastException.
		templateDTO = (WorkflowTemplateDTO) ((WPFileEditorInput) input).getWatchPointDTO();
		super.init(site, input);
		initPartName();
		Utility.setWindow(site.getWorkbenchWindow());
		// Registered after super.init, which creates the command stack this listener is attached
		// to.
		initCommandStackListener();
	}
	
	public boolean isSaveOnCloseNeeded() {
		return isDirty();
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#isDirty()
	 */
	public boolean isDirty() {
		// Edits made without holding the lock never report dirty, so they are neither prompted for
		// nor saved on close.
		if( isLockedByCurrentUser() && super.isDirty() ) {
			return true;
		}
		
		return false;
	}
	
	private void initPartName() {
		FileEditorInput fileInput = (FileEditorInput) getEditorInput();

		// Takes the parent folder name of the file, e.g. a path of a/b/template.xml gives the part
		// name "b".
		IPath path = fileInput.getPath().removeLastSegments(1);
		path = path.removeFirstSegments(path.segmentCount()-1);
		
		setPartName(path.lastSegment());
	}
	
	protected SelectionSynchronizer createSelectionSynchronizer() {
		return new JpdlSelectionSynchronizer();
	}

	protected ContentProvider createContentProvider() {
		return new WPContentProvider(); 
	}

	protected GraphicalViewer createGraphicalViewer() {
		return new GraphicalViewer(this) {
			protected void initEditPartFactory() {
				setEditPartFactory(new GraphicalEditPartFactory());
			}
		};
	}

	protected OutlineViewer createOutlineViewer() {
		return null;
	}

	protected SemanticElement createMainElement() {
		return getSemanticElementFactory().createById("org.jbpm.gd.jpdl.processDefinition");
	}

	public String getDefaultImageFileName() {
		return PROCESSIMAGE_JPG;
	}

	public void doSave(IProgressMonitor monitor) {
		// The superclass save runs first so the source document read next reflects the current
		// diagram.
		super.doSave(monitor);
		Node node = getDocumentElement();
		WorkflowTemplateDTO templateDTO = Utility.createTemplateDTO( this.templateDTO.getId(), this.templateDTO.getVersion(),getProcessDefinition().getName(), Utility.getXMLFromDocument(node.getOwnerDocument()), TemplateResourcesUtility.getTemplateGpdXml() );
		
		IWorkflowTemplateService service = ServiceFactory.createFactory().createWorkflowTemplateService();

		try {
			// Version 0 marks a template never stored, so it is created rather than saved.
			if ( this.templateDTO.getVersion() == 0 ) {
				this.templateDTO = service.createTemplate( templateDTO, Utility.getUserName(), true );
			} else {
				this.templateDTO = service.saveTemplate(templateDTO, Utility.getUserName() );
			}
			// The diagram model takes the version returned by the service so the next save sends
			// the new one.
			getProcessDefinition().setVersion( this.templateDTO.getVersion() );
		} catch( ServiceException e ) {
			// On failure the editor is marked dirty again, so the unsaved edits are kept and a
			// later save or close still prompts.
			setDirty(true);
			firePropertyChange(IEditorPart.PROP_DIRTY);	
			monitor.setCanceled(true);
			// Non-validation service errors are shown through the error code's message; validation
			// errors are listed instead of thrown.
			if ( !(e instanceof ServiceValidationException) ) {
				throw new UIException( ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode()), e );    
			} else {
				ServiceValidationException sve = (ServiceValidationException)e;
		        MessageDialog.openError(
	                    Display.getCurrent().getActiveShell(),
	                    "Invalid Template",
	                    "The template is invalid, can not save.");
		        
		        Utility.updateValidationErrors(getSite(), sve.getValidationMessages());
			}
		}	
		
	}
	
	public void dispose() {
		super.dispose();
		// Matches the listener added in createPages; without it the closed editor would keep
		// receiving part events.
		getEditorSite().getWorkbenchWindow().getPartService().removePartListener(this);
	}

	public WorkflowTemplate getProcessDefinition() {
		return (WorkflowTemplate) getRootContainer().getSemanticElement();
	}

	public void setTemplateDTO(WorkflowTemplateDTO templateDTO) {
		this.templateDTO = templateDTO;
	}
	
	public WorkflowTemplateDTO getTemplateDTO() {
		return templateDTO;
	}
	
	public String getTemplateDTOName() {
		return templateDTO != null ? templateDTO.getName() : null;
	}
	
	public String getPartName() {
		//getPartName() is called before the main diagram is created
		if (getRootContainer() == null) {
			return super.getPartName();
		}
		return getProcessDefinition().getName();
	}
	
	/**
	 * Returns null when the source page has no DOM document adapter.
	 */
	public Node getDocumentElement() {
		StructuredTextEditor sourcePage = getSourcePage();
		Node result = null;
		Document document = (Document)sourcePage.getAdapter(Document.class);
		if (document != null) {
			result = document.getDocumentElement();
		}
		return result;
	}
	@Override
	protected void createPages() {
		super.createPages();
		// Listening to the window part service lets partClosed release the template lock when this
		// editor closes.
		getEditorSite().getWorkbenchWindow().getPartService().addPartListener(this);
	}
	@Override
	protected void addPage(int index, IEditorPart part, String label) {
		// The deployment page is never added, so it does not appear in this editor.
		if (part instanceof JpdlDeploymentEditorPage) {
			return;
		}
		super.addPage(index, part, label);
	}
	@Override
	protected void initSourcePage() {
		super.initSourcePage();
		WorkflowTemplate template = getProcessDefinition();
		// Transitions get their source node set again after the source page is loaded, so each
		// transition points to the node that owns it.
		for (NodeElement node : template.getNodeElements()) {
			for (Transition transition : node.getTransitions()) {
				transition.setSource(node);
			}
		}
	}
	
	/**
	 * If several pages are StructuredTextEditors, the last one wins; null if none.
	 */
	private StructuredTextEditor getSourcePage() {
		StructuredTextEditor sourcePage = null;
		int pageCount = getPageCount();
		for (int i = 0; i < pageCount; i++) {
			if (getEditor(i) instanceof StructuredTextEditor) {
				sourcePage = (StructuredTextEditor)getEditor(i);
			}
		}
		return sourcePage;
	}
	
	private void initCommandStackListener(){
		CommandStackListener commandStackListener = new CommandStackListener(){
			public void commandStackChanged(EventObject event) {
				WatchPointTemplateEditor.this.handleCommandStackChanged();
				
			}
		};
		getCommandStack().addCommandStackListener(commandStackListener);
	}

	private void handleCommandStackChanged(){
		handleTemplateChanged();
	}
	
	private void handleTemplateChanged(){
		// Any command stack change without the user's own lock warns that the edit will not be
		// kept, matching isDirty.
		if( templateDTO.getLock() == null || !templateDTO.getLock().getOwnerId().equals(Utility.getUserName()) ){
			MessageDialog.openWarning(
					getSite().getShell(),
                    "Template locked",
                    "This template is open in view mode, any changes you make will be lost.");
		}
	}
	
	private boolean isLockedByCurrentUser(){
		if(templateDTO.getLock() != null && templateDTO.getLock().getOwnerId().equals(Utility.getUserName())){
			return true;
		}
		return false;
	}

	public void partActivated(IWorkbenchPartReference partRef) {
	}

	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	public void partClosed(IWorkbenchPartReference partRef) {
        
        // The service listens to all parts in the window, so events for other parts are ignored.
        if ( partRef.getPart(false) != this ) {
            return;
        }
        ServiceFactory factory = ServiceFactory.createFactory();
        IWorkflowTemplateService templateService = factory.createWorkflowTemplateService();
        
        if ( templateDTO != null ) {
        	  // Closes the template on the service for the current user, then refreshes the
        	  // explorer so its state is shown again.
        	  templateService.closeTemplate(templateDTO.getId(), Utility.getUserName());
        }
      
		IWorkbenchPage page = getSite().getPage();
		if (page != null) {
			IViewPart view = page.findView("com.sysavio.gd.TemplateExplorer");
			if (view != null) {
				((TemplateExplorer) view).refresh();
			}
		}
		
	}

	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	public void partHidden(IWorkbenchPartReference partRef) {
	}

	public void partInputChanged(IWorkbenchPartReference partRef) {
	}

	public void partOpened(IWorkbenchPartReference partRef) {
	}

	public void partVisible(IWorkbenchPartReference partRef) {
	}

}
