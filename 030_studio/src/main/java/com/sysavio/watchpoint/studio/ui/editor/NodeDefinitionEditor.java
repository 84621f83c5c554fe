package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.SemanticElementConstants;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.jbpm.gd.common.editor.ContentProvider;
import org.jbpm.gd.common.editor.Editor;
import org.jbpm.gd.common.editor.GraphicalViewer;
import org.jbpm.gd.common.editor.OutlineViewer;
import org.jbpm.gd.common.editor.SelectionSynchronizer;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.editor.JpdlDeploymentEditorPage;
import org.jbpm.gd.jpdl.editor.JpdlSelectionSynchronizer;

/**
 * The editor of a node definition (a message node or a super state drawn as its own diagram).
 */
public class NodeDefinitionEditor extends Editor {

	public static final String ID = "com.sysavio.jpdl.nodedefinitioneditor";

	private static final String PROCESSIMAGE_JPG = "processimage.jpg";

	/** the window the studio's views (Validation Errors) take the active editor from, as the other studio editors set it */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		Utility.setWindow(site.getWorkbenchWindow());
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
				setEditPartFactory(new GraphicalEditPartFactory(getEditorInput()));
			}

			/** the diagram's context menu: undo, redo, delete and save */
			public void initControl(Composite parent) {
				super.initControl(parent);
				setContextMenu(new NodeDefinitionContextMenuProvider(this,
						new NodeDefinitionActionRegistry(NodeDefinitionEditor.this)));
			}
		};
	}

	protected OutlineViewer createOutlineViewer() {
		return null;
	}

	protected SemanticElement createMainElement() {
		return getSemanticElementFactory().createById(SemanticElementConstants.NODE_DEFN_SEID);
	}

	public String getDefaultImageFileName() {
		return PROCESSIMAGE_JPG;
	}

	public NodeDefinition getNodeDefinition() {
		return getRootContainer() == null ? null : (NodeDefinition) getRootContainer().getSemanticElement();
	}

	/** the id of the node definition in the studio's index, 0 when it is not indexed */
	public long getNodeDefinitionDTOId() {
		NodeDefinitionDTO dto = getNodeDefinitionDTO();
		return dto != null ? dto.getId() : 0;
	}

	/** the name of the node definition in the studio's index, null when it is not indexed */
	public String getNodeDefinitionDTOName() {
		NodeDefinitionDTO dto = getNodeDefinitionDTO();
		return dto != null ? dto.getName() : null;
	}

	private NodeDefinitionDTO getNodeDefinitionDTO() {
		if (!(getEditorInput() instanceof IFileEditorInput)) {
			return null;
		}
		// indexed as <project>/resources/node/<name>.xml, without the leading separator (NodeDefinitionParser)
		String path = ((IFileEditorInput) getEditorInput()).getFile().getFullPath().makeRelative().toPortableString();
		return ServiceFactory.createFactory().createNodeDefinitionService().getNodeDefinitionDTOByPath(path);
	}

	/** the diagram of a node definition is the .gpd file of the same name beside it (as NodeDefinitionParser reads it) */
	protected IFile getGpdFile() {
		IFile file = getEditorInput() instanceof IFileEditorInput ? ((IFileEditorInput) getEditorInput()).getFile() : null;
		return file == null ? null : file.getWorkspace().getRoot().getFile(file.getFullPath().removeFileExtension().addFileExtension("gpd"));
	}

	protected void addPage(int index, IEditorPart part, String label) {
		if (part instanceof JpdlDeploymentEditorPage) {
			return;
		}
		super.addPage(index, part, label);
	}
}

