/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.editor;

import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.ConnectionCreationTool;
import org.eclipse.gef.tools.CreationTool;
import org.eclipse.gef.tools.MarqueeSelectionTool;
import org.eclipse.gef.tools.SelectionTool;
import org.jbpm.gd.common.model.Registrations;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.xml.XmlMappings;
import org.jbpm.gd.jpdl.Logger;
import org.jbpm.gd.jpdl.model.NodeElement;

/**
 * The palette of a diagram: selection, marquee and transition tools, and a creation tool for each registered node
 * type that the XML binding writes (the jPDL ones first, then the contributed ones, under their registered labels).
 * A node is added by the container's layout edit policy, through its node create command.
 */
public class DiagramPalette extends PaletteRoot {

	public DiagramPalette(Editor editor) {
		PaletteGroup tools = new PaletteGroup("Tools");
		ToolEntry selection = new Entry("Select", "Selects and moves nodes", null) {
			public Tool createTool() {
				return new SelectionTool();
			}
		};
		tools.add(selection);
		tools.add(new Entry("Marquee", "Selects the nodes in a rectangle", null) {
			public Tool createTool() {
				return new MarqueeSelectionTool();
			}
		});
		tools.add(new Entry("Transition", "Draws a transition between two nodes",
				new ElementCreationFactory(editor, "org.jbpm.gd.jpdl.transition", "org.jbpm.gd.jpdl.edge")) {
			public Tool createTool() {
				return new ConnectionCreationTool(factory);
			}
		});
		add(tools);
		setDefaultEntry(selection);
		PaletteDrawer nodes = new PaletteDrawer("Nodes");
		for (String id : SemanticElementFactory.getIds()) {
			// an element that the binding tells from others by content that a new one lacks (a super-state node
			// definition) is not made here: it would be read back as another
			if (isNodeType(id) && XmlMappings.getXmlElement(id) != null && XmlMappings.readsEmptyAs(id)) {
				String label = getLabel(id);
				nodes.add(new Entry(label, "Adds a " + label, new ElementCreationFactory(editor, id, null)) {
					public Tool createTool() {
						return new CreationTool(factory);
					}
				});
			}
		}
		add(nodes);
	}

	/**
	 * A palette entry that makes its tool itself: GEF 3.2's own entries check their tool class with JFace's
	 * org.eclipse.jface.util.Assert, which today's JFace no longer has.
	 */
	private abstract static class Entry extends ToolEntry {
		final CreationFactory factory;

		Entry(String label, String description, CreationFactory factory) {
			super(label, description, null, null, null);
			this.factory = factory;
		}

		public abstract Tool createTool();
	}

	private static boolean isNodeType(String id) {
		try {
			return NodeElement.class.isAssignableFrom(Registrations.loadClass(SemanticElementFactory.getClassName(id)));
		} catch (ClassNotFoundException e) {
			Logger.logError("No class for " + id, e);
			return false;
		}
	}

	private static String getLabel(String id) {
		String label = SemanticElementFactory.getLabel(id);
		if (label != null) {
			return label;
		}
		String name = id.substring(id.lastIndexOf('.') + 1);
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
}
