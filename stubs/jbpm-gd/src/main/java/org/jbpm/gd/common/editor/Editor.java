/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.editor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.notation.NotationElementFactory;
import org.jbpm.gd.common.notation.RootContainer;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.common.xml.XmlAdapterFactory;
import org.jbpm.gd.jpdl.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.events.EventTarget;
import org.xml.sax.InputSource;

/**
 * A designer editor for one process file: a diagram page and a source page. The semantic model is read from the
 * source document through the XML adapters, so edits of the model change the document; the diagram's layout is
 * kept in the .gpd file beside the process file.
 */
public abstract class Editor extends MultiPageEditorPart implements ITabbedPropertySheetPageContributor {

	private DefaultEditDomain editDomain;
	private SemanticElementFactory semanticElementFactory;
	private ContentProvider contentProvider;
	private SelectionSynchronizer selectionSynchronizer;
	private GraphicalViewer graphicalViewer;
	private GraphPage graphPage;
	private TextEditor sourcePage;
	private RootContainer rootContainer;
	private Document document;
	/** the source text that the model was last read from or written to */
	private String modelText;
	private boolean dirty;
	/** the diagram's undo, redo and delete actions by their workbench ids (not in a GEF ActionRegistry, which checks
	 * with JFace's org.eclipse.jface.util.Assert, gone from today's JFace) */
	private final Map<String, IAction> actions = new HashMap<String, IAction>();

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		editDomain = new DefaultEditDomain(this);
		semanticElementFactory = new SemanticElementFactory(site.getId());
		contentProvider = createContentProvider();
		selectionSynchronizer = createSelectionSynchronizer();
		setPartName(input.getName());
		getCommandStack().addCommandStackListener(new CommandStackListener() {
			public void commandStackChanged(EventObject event) {
				setDirty(getCommandStack().isDirty());
				updateActions();
			}
		});
	}

	protected abstract SelectionSynchronizer createSelectionSynchronizer();

	protected abstract ContentProvider createContentProvider();

	protected abstract GraphicalViewer createGraphicalViewer();

	protected abstract OutlineViewer createOutlineViewer();

	protected abstract SemanticElement createMainElement();

	public abstract String getDefaultImageFileName();

	protected void createPages() {
		initSourcePage();
		initGraphPage();
	}

	/** adds the source page (once) and reads the semantic model from its text: at load and when the text was edited */
	protected void initSourcePage() {
		try {
			if (sourcePage == null) {
				sourcePage = new TextEditor();
				addPage(0, sourcePage, getEditorInput(), "Source");
			}
			String text = sourcePage.getDocumentProvider().getDocument(getEditorInput()).get();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
			SemanticElement mainElement = createMainElement();
			XmlAdapter adapter = new XmlAdapterFactory(document, semanticElementFactory).adapt(document.getDocumentElement());
			adapter.initialize(mainElement);
			if (document instanceof EventTarget) {
				// a model edit outside the command stack (a property section's) changes the document: it is to be saved
				((EventTarget) document).addEventListener("DOMSubtreeModified", event -> setDirty(true), false);
			}
			initRootContainer(mainElement);
			modelText = text;
		} catch (Exception e) {
			Logger.logError("Cannot read " + getEditorInput().getName(), e);
			throw new IllegalStateException(e);
		}
	}

	private void initRootContainer(SemanticElement mainElement) throws Exception {
		rootContainer = (RootContainer) new NotationElementFactory().create("org.jbpm.gd.jpdl.root");
		rootContainer.setSemanticElement(mainElement);
		rootContainer.register();
		InputStream gpd = null;
		IFile gpdFile = getGpdFile();
		if (gpdFile != null && gpdFile.exists()) {
			gpd = gpdFile.getContents();
		}
		try {
			contentProvider.addGraphicalInfo(rootContainer, contentProvider.readLayout(gpd));
		} finally {
			if (gpd != null) {
				gpd.close();
			}
		}
	}

	protected void addPage(int index, IEditorPart part, IEditorInput input, String label) {
		try {
			addPage(index, part, input);
			setPageText(index, label);
		} catch (PartInitException e) {
			throw new IllegalStateException(e);
		}
	}

	/** adds a page; subclasses may leave pages out */
	protected void addPage(int index, IEditorPart part, String label) {
		addPage(index, part, getEditorInput(), label);
	}

	protected void initGraphPage() {
		graphicalViewer = createGraphicalViewer();
		DeleteAction delete = new DeleteAction(this);
		delete.setSelectionProvider(graphicalViewer);
		graphicalViewer.addSelectionChangedListener(event -> delete.update());
		for (IAction action : new IAction[] { new UndoAction(this), new RedoAction(this), delete }) {
			actions.put(action.getId(), action);
		}
		updateActions();
		graphPage = new GraphPage(this);
		addPage(0, graphPage, "Diagram");
		setActivePage(0);
	}

	/** the diagram file beside the process file: processdefinition.gpd, as the studio lays out its template folders */
	protected IFile getGpdFile() {
		if (!(getEditorInput() instanceof IFileEditorInput)) {
			return null;
		}
		return ((IFileEditorInput) getEditorInput()).getFile().getParent().getFile(new Path("processdefinition.gpd"));
	}

	private void updateActions() {
		for (IAction action : actions.values()) {
			((UpdateAction) action).update();
		}
	}

	/** the diagram's action of a workbench id (undo, redo, delete), or null */
	public IAction getAction(String id) {
		return actions.get(id);
	}

	/** the source page shows the model's edits; leaving it with edited text reads the text again, as at load */
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		if (getEditor(newPageIndex) == sourcePage) {
			if (dirty && getSourceText().equals(modelText)) {
				setSourceText(serialize());
			}
		} else if (!readSourceText()) {
			setActiveEditor(sourcePage);
		}
	}

	/** reads edited source text into the model and the diagram as the editor loads a file; false if it does not parse */
	private boolean readSourceText() {
		if (getSourceText().equals(modelText)) {
			return true;
		}
		try {
			initSourcePage();
		} catch (IllegalStateException e) {
			return false;
		}
		getCommandStack().flush();
		if (graphicalViewer != null && graphicalViewer.getControl() != null) {
			graphicalViewer.setContents(rootContainer);
		}
		return true;
	}

	private String getSourceText() {
		return sourcePage.getDocumentProvider().getDocument(getEditorInput()).get();
	}

	private void setSourceText(String text) {
		sourcePage.getDocumentProvider().getDocument(getEditorInput()).set(text);
		modelText = text;
	}

	private String serialize() {
		try {
			StringWriter out = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void doSave(IProgressMonitor monitor) {
		try {
			// on the source page its text is saved as typed: a text that does not parse leaves the model as it was
			if (getActiveEditor() != sourcePage || getSourceText().equals(modelText)) {
				setSourceText(serialize());
			} else if (!readSourceText()) {
				sourcePage.doSave(monitor);
				setDirty(false);
				return;
			}
			sourcePage.doSave(monitor);
			IFile gpdFile = getGpdFile();
			if (gpdFile != null) {
				if (graphicalViewer != null && graphicalViewer.getControl() != null) {
					// the diagram's size is the size of its canvas
					rootContainer.setDimension(new Dimension(graphicalViewer.getControl().getSize()));
				}
				ByteArrayInputStream gpd = new ByteArrayInputStream(contentProvider.writeLayout(rootContainer).getBytes("UTF-8"));
				if (gpdFile.exists()) {
					gpdFile.setContents(gpd, true, true, null);
				} else {
					gpdFile.create(gpd, true, null);
				}
			}
			getCommandStack().markSaveLocation();
			setDirty(false);
		} catch (Exception e) {
			Logger.logError("Cannot save " + getEditorInput().getName(), e);
			if (monitor != null) {
				monitor.setCanceled(true);
			}
		}
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public boolean isDirty() {
		return dirty || super.isDirty();
	}

	public void setDirty(boolean dirty) {
		if (this.dirty != dirty) {
			this.dirty = dirty;
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}

	public Object getAdapter(Class type) {
		if (type == IPropertySheetPage.class) {
			return new TabbedPropertySheetPage(this);
		}
		if (type == CommandStack.class) {
			return getCommandStack();
		}
		if (type == org.eclipse.gef.GraphicalViewer.class) {
			return graphicalViewer;
		}
		return super.getAdapter(type);
	}

	public String getContributorId() {
		return getSite().getId();
	}

	public DefaultEditDomain getEditDomain() {
		return editDomain;
	}

	public CommandStack getCommandStack() {
		return editDomain.getCommandStack();
	}

	public SemanticElementFactory getSemanticElementFactory() {
		return semanticElementFactory;
	}

	public ContentProvider getContentProvider() {
		return contentProvider;
	}

	public SelectionSynchronizer getSelectionSynchronizer() {
		return selectionSynchronizer;
	}

	public GraphicalViewer getGraphicalViewer() {
		return graphicalViewer;
	}

	public GraphPage getGraphPage() {
		return graphPage;
	}

	public TextEditor getSourceEditor() {
		return sourcePage;
	}

	public RootContainer getRootContainer() {
		return rootContainer;
	}

	/** the DOM document that the semantic model is bound to */
	public Document getDocument() {
		return document;
	}
}

