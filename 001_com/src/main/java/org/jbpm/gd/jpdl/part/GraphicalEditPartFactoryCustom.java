/*
 * Maps diagram model objects to GEF edit parts by testing the model's type in a fixed order. Root
 * containers and edges are built here as anonymous subclasses. The root takes its layout policy
 * from the abstract getLayoutEditPolicy hook, and each edge gets a connection policy whose deletes
 * use EdgeDeleteCommand. Node containers, nodes and labels are left to concrete subclasses, which
 * can take a node-deleting component policy from getComponentEditPolicy.
 */
package org.jbpm.gd.jpdl.part;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.jbpm.gd.common.command.AbstractEdgeDeleteCommand;
import org.jbpm.gd.common.command.AbstractNodeDeleteCommand;
import org.jbpm.gd.common.notation.AbstractNodeContainer;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Label;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.RootContainer;
import org.jbpm.gd.common.part.EdgeGraphicalEditPart;
import org.jbpm.gd.common.part.RootContainerGraphicalEditPart;
import org.jbpm.gd.common.policy.ComponentEditPolicy;
import org.jbpm.gd.common.policy.ConnectionEditPolicy;
import org.jbpm.gd.common.policy.XYLayoutEditPolicy;
import org.jbpm.gd.jpdl.command.EdgeDeleteCommand;
import org.jbpm.gd.jpdl.command.NodeDeleteCommand;

abstract public class GraphicalEditPartFactoryCustom implements EditPartFactory
{
  public EditPart createEditPart(EditPart context, Object model)
  {
    // A null model yields no edit part, as does any model matching none of the types below.
    if (model == null)
      return null;

    // Tests run in this order and the first match wins, so a model that is an instance of several
    // listed types is handled by the earliest one.
    if (model instanceof RootContainer)
      return createRootContainerGraphicalEditPart(model);
    if (model instanceof AbstractNodeContainer)
      return createNodeContainerGraphicalEditPart(model);
    if (model instanceof Node)
      return createNodeGraphicalEditPart(model);
    if (model instanceof Edge)
      return createEdgeGraphicalEditPart(model);
    if (model instanceof Label)
      return createLabelGraphicalEditPart(model);
    return null;
  }

  ////////////////////////////////////////////////////////////////
  // template for multiple graph creation
  abstract protected EditPart createNodeContainerGraphicalEditPart(Object model);
  abstract protected EditPart createNodeGraphicalEditPart(Object model);
  abstract protected EditPart createLabelGraphicalEditPart(Object model);
  ////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////
  // dependent 
  abstract protected XYLayoutEditPolicy getLayoutEditPolicy();
  ////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////
  // inner creation method
  private EditPart createRootContainerGraphicalEditPart(Object model)
  {
    return new RootContainerGraphicalEditPart((RootContainer)model)
    {

      @Override
      protected XYLayoutEditPolicy createLayoutEditPolicy()
      {
        // Delegates to the enclosing factory's abstract hook, so the concrete factory supplies the
        // root container's layout policy.
        return GraphicalEditPartFactoryCustom.this.getLayoutEditPolicy();        
      }
    };  // return new RootContainerGraphicalEditPart((RootContainer)model){..}
  }

  private EditPart createEdgeGraphicalEditPart(Object model)
  {
    return new EdgeGraphicalEditPart((Edge)model)
    {
      @Override
      protected ConnectionEditPolicy getConnectionEditPolicy()
      {
        return new ConnectionEditPolicy()
        {
          // Deleting a selected edge goes through the jPDL EdgeDeleteCommand.
          protected AbstractEdgeDeleteCommand createDeleteCommand()
          {
            return new EdgeDeleteCommand();
          }
        };
      }
    }; // new EdgeGraphicalEditPart((Edge)model){public ConnectionEditPolicy(){..}
  }

  ////////////////////////////////////////////////////////////////
  // template methods
  protected ComponentEditPolicy getComponentEditPolicy()
  {
    // Returns a new policy on each call, whose delete command is a NodeDeleteCommand.
    return 
      new ComponentEditPolicy()
      {
        protected AbstractNodeDeleteCommand createDeleteCommand()
        {
          return new NodeDeleteCommand();
        }  
      };
  }
}
