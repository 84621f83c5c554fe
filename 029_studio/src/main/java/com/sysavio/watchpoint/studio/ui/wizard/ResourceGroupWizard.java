package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Handles the Create ResourceGroup Wizard operation. Uses the ResourceGroupWizardPage for 
 * collecting the input from the user.
 *
 */

public class ResourceGroupWizard extends Wizard implements INewWizard {

    private static final int MAX_IMAGE_FILE_SIZE = 50 * 1024;
    private static final int READ_SIZE = 1024;
    private ResourceGroupWizardPage page;
    private IResourceGroupService rgService;
    private ResourceGroupWizardPage.Mode mode;
    private ResourceGroup group;

    /**
     * Constructor for ResourceGroupWizard.
     */
    public ResourceGroupWizard() {
    	// The no-argument form is the create path, with no existing group.
    	this(ResourceGroupWizardPage.Mode.CREATE, null);
    }

	public ResourceGroupWizard(ResourceGroupWizardPage.Mode mode, ResourceGroup group) {
    	this.mode = mode;
    	this.group = group;
        this.setWindowTitle(mode.getTitle());
		rgService = ServiceFactory.createFactory().createResourceGroupService();
	}

	/**
     * Nothing is initialized from the workbench selection.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    /**
     * Adding the page to the wizard.
     */

    public void addPages() {
        page = new ResourceGroupWizardPage(mode, group);
        addPage(page);
    }

    /**
     * This method is called when 'Finish' button is pressed in
     * the wizard. Creates or updates the resource group depending on the mode.
     */
    public boolean performFinish() {
    	switch (mode) {
			case CREATE: {
				// if in creation, we need to check if the resource group name already exists.
				// if the name already exists, we will display an error message and need to change the name.
				try {
					// Only the create path checks for a duplicate name; an edit keeps or changes
					// the name without that check.
					if (rgService.isNameExists(page.getResourceGroupName())) {
						page.setErrorMessage("A Resource Group with this name already exists");
						// Returning false keeps the wizard open so the user can change the name.
						return false;
					}
				} catch (Exception e) {
					Utility.reportError("Error while checking if Name is unique", e);
					return false;
				}
				return createResourceGroup();
			}
			case EDIT: {
				return editResourceGroup();
			}
		}
    	return true;
    }
    
    /**
     * The worker method. It will create the ResourceGroup and save it into the Database.
     */
    private boolean createResourceGroup() {
		ResourceGroup newGroup = new ResourceGroup();
    	try {
    		fillEntityFromPage(newGroup, page);
			rgService.createResourceGroup(newGroup);
			return true;
		} catch (Exception e) {			
			Utility.reportError("Resource Group Creation Failed.", e);
			return false;
		}
	}
    
    /**
     * The worker method. It will update the ResourceGroup and save it into the Database.
     */
    private boolean editResourceGroup() {
    	try {
    		// Writes into the group passed to the constructor, so the caller's object changes even
    		// if the update then fails.
    		fillEntityFromPage(group, page);
    		rgService.updateResourceGroup(group);
			return true;
		} catch (Exception e) {			
			Utility.reportError("Resource Group Edit Failed.", e);
			return false;
		}
	}
    
	private void fillEntityFromPage(ResourceGroup group, ResourceGroupWizardPage page) {
		group.setName(page.getResourceGroupName());
		group.setResourceType(page.getResourceType());
		group.setFunctionalType(convertBlankToNull(page.getFunctionalType()));			
		group.setInternallyAcquired(page.isAllocationStyleInternal());
		group.setAllocationStrategyClassName(convertBlankToNull(page.getAllocationStrategy()));
		
		// Clearing is done first, so a new image chosen in the same session still replaces it.
		if((mode!=ResourceGroupWizardPage.Mode.CREATE)&&(page.isClearCurrentImage())){
			//image set to null.
			group.setImageContent(null);
			group.setImageFileName(null);
		}
		
		// An empty path means the current image is kept unchanged.
		if ((page.getImageFile() != null) && (page.getImageFile().length() > 0)) {			
			group.setImageContent(readFile(page.getImageFile()));
			group.setImageFileName(new File(page.getImageFile()).getName());
		}
		
		group.setProtectionKey(page.getProtectionKey());    
	}

	/**
	 * @param str String
	 * @return null if empty string passed
	 */
	private String convertBlankToNull(String str) {
		if ((str==null) || (str.trim().length()==0)){
			return null;
		}
		return str;
	}
	
    /**
     * @param imageLocation Image location specified by the user.
     * @return byte array read from the file
     * @throws UIException on read failure
     */
    private byte[] readFile(String imageLocation){
    	File file = new File(imageLocation);
    	// Casting to int is safe below because any file larger than the limit is rejected
    	// before it.
    	long fileLength = file.length();
    	
    	// Limit is 50 * 1024 = 51200 bytes; a file of exactly that size is still accepted.
    	if (fileLength>MAX_IMAGE_FILE_SIZE){
    		throw new UIException("File Too Big | Image File Max Size (bytes): " + MAX_IMAGE_FILE_SIZE);
    	}
    	int fileLengthInt = (int) fileLength;
    	
    	int arraySize 		= fileLengthInt;    	
    	byte[] fileContents = new byte[arraySize];
    	
    	BufferedInputStream bis = null;
    	try {
			bis = new BufferedInputStream(new FileInputStream(file));
	        int offset = 0;
        	// Reads in chunks of at most READ_SIZE until the array is full; for a 3000 byte file
        	// that is 1024, 1024, 952.
        	do {
	        	int remainingArraySize = arraySize - offset;
	        	int numBytesToRead = (READ_SIZE > remainingArraySize) ? remainingArraySize : READ_SIZE;
        		int bytesRead = bis.read(fileContents, offset, numBytesToRead);
        		// If the file shrinks while it is being read, the tail of the array stays zero
        		// rather than failing.
        		if (bytesRead == -1) {
        			break;
        		}
        		offset += bytesRead;
        	} while (offset != arraySize);
        	return fileContents;
		} catch (Exception ioe) {
			String message = "Exception while reading the image file: " + imageLocation;
			throw new UIException(message, ioe);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException ioe) {
					String message = "Exception while closing the image file: " + imageLocation;
					// A close failure raises from finally and replaces any exception or result
					// from the try block.
					throw new UIException(message, ioe);
				}
			}
		}
    }
}
