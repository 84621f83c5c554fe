package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import org.jbpm.gd.common.editor.ContentProvider;
import org.jbpm.gd.common.model.SemanticElement;

/**
 * The diagram content of the studio's editors: the designer's layout, read from and written to the .gpd file.
 */
public class WPContentProvider extends ContentProvider {

	/** a message node definition is one node of the diagram; only a super state definition holds nodes */
	protected String getNotationElementId(SemanticElement semanticElement) {
		if (semanticElement instanceof NodeDefinition
				&& NodeDefinitionType.MessageNode.equals(((NodeDefinition) semanticElement).getNodeType())) {
			return "org.jbpm.gd.jpdl.node";
		}
		return super.getNotationElementId(semanticElement);
	}
}
