package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.SemanticElementConstants;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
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
		String path = ((IFileEditorInput) getEditorInput()).getFile().getFullPath().toPortableString();
		return ServiceFactory.createFactory().createNodeDefinitionService().getNodeDefinitionDTOByPath(path);
	}

	protected void addPage(int index, IEditorPart part, String label) {
		if (part instanceof JpdlDeploymentEditorPage) {
			return;
		}
		super.addPage(index, part, label);
	}
}

