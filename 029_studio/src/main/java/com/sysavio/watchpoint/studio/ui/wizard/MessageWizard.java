/*
 * Collects a new message on one page and, on finish, checks that its name is unique within the
 * given resource type before creating it through the resource-type service, keeping the created
 * result for getMessage. addPages must have run before performFinish, because finishing reads the
 * page field it sets. A duplicate name or any failure keeps the wizard open.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard used to create a new Message.
 *
 */
public class MessageWizard extends Wizard
{

    /** Transient. */
    private long resourceTypeID;
    
    /** Transient. */
    private IResourceTypeService rtService;
    
    /** Wizard page used to get the required information. */
    private MessageWizardPage page;
    
    /**
     * Stays null until performFinish succeeds; it then holds the object returned by the service,
     * not the one built from the page.
     */
    private Message message;
    
    /**
     * Constructor.
     * 
     * @param resourcetypeID id of the resource type to add the message to.
     */
    public MessageWizard(final long resourcetypeID)
    {
        super();
        
        resourceTypeID = resourcetypeID;
        
        rtService = ServiceFactory.createFactory().createResourceTypeService();
        
        setWindowTitle("New Resource Type Message");
    }
    
    public Message getMessage()
    {
        return message;
    }
        
    /**
     * {@inheritDoc}
     */
    public boolean performFinish()
    {
        try
        {
            // A duplicate name puts the error on the page and returns false, so the dialog stays
            // open for another name.
            if (!rtService.isMessageNameUnique(resourceTypeID, page.getMessageName()))
            {
                page.setErrorMessage("A Message with this name already exist for this Resource Type");
                
                return false;
            }
            
            message = rtService.createMessage(buildMessage());
            
            return true;
        }
        catch (Exception e)
        {
            // Any exception, including one from the uniqueness check, is reported and blocks the
            // finish, leaving message unchanged.
            Utility.reportError("Error while creating the Message.", e);
            
            return false;
        }

    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void addPages()
    {
        page = new MessageWizardPage();
        addPage(page);
    }

    private Message buildMessage()
    {
        // The page's message is linked to a new ResourceType that carries only the id passed to
        // the constructor.
        Message message = page.getMessageObject();
        
        ResourceType rt = new ResourceType();
        
        rt.setId(resourceTypeID);
        
        message.setResourceType(rt);
        
        return message;
    }   
}
