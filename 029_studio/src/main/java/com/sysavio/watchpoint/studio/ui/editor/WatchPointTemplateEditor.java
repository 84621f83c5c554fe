/*
 * Eclipse editor for WatchPoint workflow templates, built on the jBPM graphical designer's Editor.
 * init looks up the template's index record by workspace path and then names the part after the
 * folder that holds the file. The factory methods supply jPDL selection syncing, a custom content
 * provider and edit-part factory, no outline viewer, and a jPDL process-definition root element.
 * createPages registers the editor as a part listener, and dispose removes it. Once the source
 * page is built, every transition is linked back to its node.
 */
package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.Utility;


import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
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

/**
 * Editor for WatchPoint workflow templates in the workspace. Saving writes the template file, which the
 * template builder then indexes and validates.
 */
public class WatchPointTemplateEditor extends Editor implements IPartListener2 {
	
	/**
	 * Image file name returned by getDefaultImageFileName.
	 */
	private static final String PROCESSIMAGE_JPG = "processimage.jpg"; 
	
	/**
	 * Index record for the open file; it can be null, which getTemplateDTOName allows for, and
	 * setTemplateDTO can replace it.
	 */
	WorkflowTemplateDTO templateDTO;

	/**
	 * The input must be an IFileEditorInput, or the cast throws ClassCastException.
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// The template's index entry is looked up by the file's workspace path; the template
		// builder keeps it in step with the file.
		templateDTO = ServiceFactory.createFactory().createWorkflowTemplateService().getTemplateByPath(
				((IFileEditorInput) input).getFile().getFullPath().toPortableString());
		super.init(site, input);
		// Must follow super.init, because initPartName reads the editor input that super.init
		// stores.
		initPartName();
		Utility.setWindow(site.getWorkbenchWindow());
	}
	
	/**
	 * Asks to save on close only when there are unsaved changes.
	 */
	public boolean isSaveOnCloseNeeded() {
		return isDirty();
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#isDirty()
	 */
	public boolean isDirty() {
		return super.isDirty();
	}
	
	/**
	 * Part name is the parent folder's name: the path a/b/Alarm/template.xml loses its last
	 * segment to give a/b/Alarm, then all but its last segment, leaving "Alarm".
	 */
	private void initPartName() {
		FileEditorInput fileInput = (FileEditorInput) getEditorInput();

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
		// Anonymous subclass that only replaces the edit-part factory with one built from the
		// editor input.
		return new GraphicalViewer(this) {
			protected void initEditPartFactory() {
				setEditPartFactory(new GraphicalEditPartFactory(getEditorInput()));
			}
		};
	}

	protected OutlineViewer createOutlineViewer() {
		return null;
	}

	protected SemanticElement createMainElement() {
		// getProcessDefinition casts this root to WorkflowTemplate, so the factory must map this
		// id to that type or the cast throws.
		return getSemanticElementFactory().createById("org.jbpm.gd.jpdl.processDefinition");
	}

	public String getDefaultImageFileName() {
		return PROCESSIMAGE_JPG;
	}

	public void doSave(IProgressMonitor monitor) {
		// The file is written here; the template builder then indexes and validates it.
		super.doSave(monitor);
	}
	
	public void dispose() {
		super.dispose();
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
	
	/**
	 * Until the diagram exists, this falls back to the folder name set by initPartName; after that
	 * it uses the template's own name.
	 */
	public String getPartName() {
		//getPartName() is called before the main diagram is created
		if (getRootContainer() == null) {
			return super.getPartName();
		}
		return getProcessDefinition().getName();
	}
	
	/**
	 * The DOM document that the template is bound to.
	 */
	public Document getDocumentElement() {
		return getDocument();
	}
	@Override
	protected void createPages() {
		// The pages are built first, then the editor is registered as a part listener.
		super.createPages();
		// The editor listens to the window's parts; the listener is removed in dispose.
		getEditorSite().getWorkbenchWindow().getPartService().addPartListener(this);
	}
	@Override
	protected void addPage(int index, IEditorPart part, String label) {
		// The deployment page is dropped, so it never shows among the editor's pages.
		if (part instanceof JpdlDeploymentEditorPage) {
			return;
		}
		super.addPage(index, part, label);
	}
	@Override
	protected void initSourcePage() {
		// After the source page is built, each transition's source is set to the node that lists
		// it, so transition and node point at each other.
		super.initSourcePage();
		WorkflowTemplate template = getProcessDefinition();
		for (NodeElement node : template.getNodeElements()) {
			for (Transition transition : node.getTransitions()) {
				transition.setSource(node);
			}
		}
	}
	
	/**
	 * Each part-listener callback is empty, so part events cause no action.
	 */
	public void partActivated(IWorkbenchPartReference partRef) {
	}

	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	public void partClosed(IWorkbenchPartReference partRef) {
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
