/*
 * Supplies tree labels and icons for resource types and node definitions. A resource type shows
 * its name followed by its system id in brackets, and a node definition shows its name. A node
 * definition's icon depends on whether it has a lock and whether the current user holds it. Images
 * come from an ImageRegistry belonging to this provider and are released in dispose().
 */
package com.sysavio.watchpoint.studio.ui.view.nodedefinition;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class NodeDefinitionLabelProvider extends LabelProvider implements ILabelProvider
{
    private static final String NODE_DEFINITION_IMAGE_PATH = "icon_node.png";
    private static final String RESOURCE_TYPE_IMAGE_PATH = "resource_type.png";
    private static final String LOCKED_IMAGE_PATH = "node_locked_else.png";
    private static final String LOCKEDBYME_IMAGE_PATH = "node_locked_self.png";

    // Takes the current thread's Display, so the provider is made on the UI thread.
    private final ImageRegistry imageCache = new ImageRegistry();
    
    

    
    
    @Override
    public String getText(Object element)
    {
        String name = null;
        if (element instanceof ResourceType )
        {
            ResourceType resourceType = (ResourceType)element;
            // Example: a resource type named Orders with system id 7 shows as "Orders [7]".
            name = resourceType.getName() + " [" + resourceType.getSystemId() + "]";
        }
        else if ( element instanceof NodeDefinitionDTO)
        {
            name = ((NodeDefinitionDTO)element).getName();
        }
        else
        {
            name = super.getText( element );
        }
        
        return name;
    }
    
    
    @Override
    public Image getImage(Object element)
    {
        Image image = null;
        String imagePath = null;
        
        if (element instanceof ResourceType )
        {
            imagePath = RESOURCE_TYPE_IMAGE_PATH;
            image = createImage( imagePath );
        }
        else if ( element instanceof NodeDefinitionDTO)
        {
            NodeDefinitionDTO nodeDefinition = (NodeDefinitionDTO)element;
            // With no lock, the plain node icon is used. A lock whose owner id equals the current
            // user name, compared with case-sensitive equals, gets the self-locked icon. Any other
            // owner gets the locked-by-someone-else icon.
            if (nodeDefinition.getLock() == null)
            {
                imagePath = NODE_DEFINITION_IMAGE_PATH;
            }
            else if ( nodeDefinition.getLock().getOwnerId().equals( Utility.getUserName() ) )
            {
                imagePath = LOCKEDBYME_IMAGE_PATH;
            }
            else
            {
                imagePath = LOCKED_IMAGE_PATH;
            }
            
            image = createImage( imagePath );
        }
        else
        {
            image = super.getImage( element );
        }
        
        return image;
    }
    
    private Image createImage(String path)
    {
        // A null path gives no image; getImage always passes a constant, so this guard applies
        // only to other callers.
        if (path == null)
        {
            return null;
        }
        
        // Each Image is created once per path and kept until dispose().
        return Utility.getImage(imageCache, path);
    }

    @Override
    public void dispose()
    {
        // The cached images are released here, so icons handed out earlier are no longer usable
        // once the provider is disposed.
        imageCache.dispose();
        super.dispose();
    }
}
