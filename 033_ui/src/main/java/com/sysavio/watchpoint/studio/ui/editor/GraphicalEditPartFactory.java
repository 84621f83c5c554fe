/*
 * Builds the GEF edit parts and edit policies for the workflow diagram editor by overriding the
 * creation hooks of GraphicalEditPartFactoryCustom. Node containers and nodes take their component
 * edit policy from this factory, and nodes also receive the editor input and a
 * WPNodeGraphicalNodeEditPolicy. Labels become WPLabelGraphicalEditPart instances, and the XY
 * layout policy creates nodes through WPNodeCreateCommand.
 */
package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.ui.command.WPNodeCreateCommand;

import org.eclipse.gef.EditPart;
import org.eclipse.ui.IEditorInput;
import org.jbpm.gd.common.command.AbstractNodeCreateCommand;
import org.jbpm.gd.common.notation.Label;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NodeContainer;
import org.jbpm.gd.common.policy.ComponentEditPolicy;
import org.jbpm.gd.common.policy.GraphicalNodeEditPolicy;
import org.jbpm.gd.common.policy.XYLayoutEditPolicy;
import org.jbpm.gd.jpdl.part.GraphicalEditPartFactoryCustom;

public class GraphicalEditPartFactory extends GraphicalEditPartFactoryCustom {

	/**
	 * Set once at construction and handed to every node edit part this factory creates.
	 */
	private IEditorInput editorInput;
	
	public GraphicalEditPartFactory(IEditorInput editorInput) {
		super();
		this.editorInput = editorInput;
	}
	protected EditPart createNodeContainerGraphicalEditPart(Object model) {
		// The anonymous subclass asks this factory for its component edit policy, so container and
		// node parts get their policy from the same place.
		return new NodeContainerGraphicalEditPartCustom((NodeContainer)model) {
			protected ComponentEditPolicy createComponentEditPolicy() {
				return GraphicalEditPartFactory.this.getComponentEditPolicy();
			}			
		};
	}
	protected EditPart createNodeGraphicalEditPart(Object model) {
		// Each node part gets the editor input plus a node edit policy of type
		// WPNodeGraphicalNodeEditPolicy in place of the inherited one.
		return new WPNodeGraphicalEditPart((Node)model, this.editorInput) {
			protected ComponentEditPolicy createComponentEditPolicy() {
				return GraphicalEditPartFactory.this.getComponentEditPolicy();
			}
			protected GraphicalNodeEditPolicy createGraphicalNodeEditPolicy() {
				return new WPNodeGraphicalNodeEditPolicy();
			}			
		};
	}
	protected EditPart createLabelGraphicalEditPart(Object model) {
		return new WPLabelGraphicalEditPart((Label)model);
	}
	
	protected XYLayoutEditPolicy getLayoutEditPolicy() {
		// Each call returns a new layout policy whose node creation goes through
		// WPNodeCreateCommand.
		return new XYLayoutEditPolicy() {			
			protected AbstractNodeCreateCommand createNodeCreateCommand() {
				return new WPNodeCreateCommand();
			}
		};
	}
	
	@Override
	protected ComponentEditPolicy getComponentEditPolicy() {
		return super.getComponentEditPolicy();
	}
}
