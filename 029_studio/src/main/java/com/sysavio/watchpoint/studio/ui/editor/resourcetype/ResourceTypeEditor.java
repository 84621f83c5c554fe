package com.sysavio.watchpoint.studio.ui.editor.resourcetype;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage.AdaptorPage;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage.GeneralPage;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage.ManagementPage;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage.MessagesPage;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * Presents a user interface for viewing and editing a Resource Type of a Resource Management System.
 */
public class ResourceTypeEditor extends FormEditor {

    /** log4j logger */
    private static final Logger logger = Logger.getLogger(ResourceTypeEditor.class);


    /**
     * Flag indicating whether the editor was modified.
     */
    private boolean editorModified = false;

    /**
     * Title image created by this editor, disposed when replaced or when the editor is disposed.
     */
    private Image titleImage;

    /**
     * Constructs a new Resource Type Editor.
     */
    public ResourceTypeEditor() {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.forms.editor.FormEditor#addPages()
     */
    @Override
    protected void addPages() {
        // The title is set before any page exists so the tab shows the input's name even if page
        // creation fails below.
        updateTitle();

        //create and add each of the editor pages to manage the Resource Type
        try {
            addPage(new GeneralPage(this));
            addPage(new AdaptorPage(this));
            addPage(new MessagesPage(this));
            addPage(new ManagementPage(this));
        } catch (PartInitException ex) {
            String msg = "Failed to initialize Resource Type Editor.";
            logger.error(msg, ex);
            throw new UIException(msg, ex);
        }

        //check if a Message was inputed and select the Messages page if so
        IEditorInput input = getEditorInput();
        if (input != null) {
            // Any input whose adapter lookup yields a Message opens on the Messages page; the
            // editor input returns its Message only when one was supplied.
            Message message = input.getAdapter(Message.class);
            if (message != null) {
                // The page id passed here must match the id given to the Messages page; an unknown
                // id leaves the first page active.
                setActivePage("ResourceType.MessagesPage");
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
        try {
            //save all editor pages to ensure changes are captured
            for (int i = 0; i < getPageCount(); i++) {
                // Pages are flushed first so the Resource Type in the input holds every edit
                // before it is cleaned and sent to the service.
                @SuppressWarnings("rawtypes")
                Object page = pages.get(i);
                if (page instanceof IFormPage) {
                    IFormPage formPage = (IFormPage) page;
                    formPage.doSave(monitor);
                }
            }

            //get the Resource Type edited by the editor, clean up and then prepare
            //for persistence
            ResourceTypeEditorInput input = (ResourceTypeEditorInput) getEditorInput();
            // This is the editable clone held by the input, not the persisted copy, so cleanup
            // changes only affect what is saved.
            ResourceType resourceType = (ResourceType) input.getAdapter(ResourceType.class);
            // Cleanup must run before the update so fields belonging to unused adaptor,
            // initialization or heartbeat settings are never persisted.
            prepareResourceTypeForSave(resourceType);

            //get a reference to the Resource Type Service to perform the update
            ServiceFactory serviceFactory = ServiceFactory.createFactory();
            IResourceTypeService service = serviceFactory.createResourceTypeService();

            //write the Resource Type into its project; the resource type builder indexes it
            resourceType = service.updateResourceTypeInFileSystem(resourceType);

            //update the Resource Type that was saved in the input to ensure all
            //information was updated in the input
            input.updatePersistedResourceType(resourceType);

            //do any cleanup required after saving the Resource Type
            editorSaved();

        } catch (ServiceValidationException sve) {
            //mark the monitor as cancelled
            monitor.setCanceled(true);

            //display validation error message to the user
            Shell shell = getSite().getShell();
            // Validation failure leaves the editor dirty and the input unchanged, so the user can
            // correct fields and save again.
            String message = "The Resource Type is invalid, please fix validation errors before saving.";
            MessageDialog.openError(shell, getTitle(), message);

            //update editor pages with validation errors
            Utility.updateValidationErrors(getSite(), sve.getValidationMessages());

        } catch (ServiceException se) {
            //mark the monitor as cancelled
            monitor.setCanceled(true);

            // On any other service failure the editor stays dirty because editorSaved is skipped.
            Utility.reportError("Failed to save the Resource Type.", se);

        }

    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#doSaveAs()
     */
    @Override
    public void doSaveAs() {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite,
     * org.eclipse.ui.IEditorInput)
     */
    @Override
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
        //a resource type project's plugin.xml opens the resource type that it describes
        if (editorInput instanceof IFileEditorInput) {
            IFile pluginFile = ((IFileEditorInput) editorInput).getFile();
            ResourceType resourceType = ServiceFactory.createFactory().createResourceTypeService()
                    .getResourceTypeFromFileSystem(pluginFile.getProject().getName());
            if (resourceType != null) {
                editorInput = new ResourceTypeEditorInput(resourceType, true);
            }
        }

        //ensure the input is of the type expected by this editor
        if (!(editorInput instanceof ResourceTypeEditorInput)) {
            // This check runs before super.init, so a wrong input never becomes the editor's
            // input; a null input fails here with a NullPointerException.
            String editorClassName = editorInput.getClass().getName();
            String expectedClassName = ResourceTypeEditorInput.class.getName();
            String msg = new StringBuilder("Invalid Input, expecting input of type: ")
                    .append(expectedClassName).append(", but received input of type: ")
                    .append(editorClassName).toString();
            throw new PartInitException(msg);
        }

        //call the superclass to init the editor
        super.init(site, editorInput);

        //save a reference to the window in this editors site which is needed if
        //validation needs to be displayed
        Utility.setWindow(site.getWorkbenchWindow());
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
     */
    @Override
    public boolean isSaveAsAllowed() {
        //do NOT allow saving a Resource Type to a different name
        return false;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.forms.editor.FormEditor#isDirty()
     */
    @Override
    public boolean isDirty() {
        //determine if super thinks the editor is dirty or whether a user modification
        //has occurred
        if (editorModified || super.isDirty()) {
            // The editorModified flag keeps the editor dirty even after the form parts report
            // themselves clean, until a successful save resets it.
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.forms.editor.FormEditor#editorDirtyStateChanged()
     */
    @Override
    public void editorDirtyStateChanged() {
        //check if editor has been modified and if not then check if dirty
        if (!editorModified && isDirty()) {
            // Once set, the flag stays true until editorSaved clears it, so a page reverting to
            // clean does not hide earlier edits.
            editorModified = true;
        }

        //allow superclass to update the dirty state
        super.editorDirtyStateChanged();
    }

    /**
     * Flushing every page means callers get the Resource Type with all pending edits applied; the
     * editor itself is not saved or marked clean.
     */
    public ResourceType getResourceType() {
        //pass editor changes through to the resource type in the input by
        //asking each page to persist changes
        for (int i = 0; i < getPageCount(); i++) {
            @SuppressWarnings("rawtypes")
            Object page = pages.get(i);
            if (page instanceof IFormPage) {
                IFormPage formPage = (IFormPage) page;
                formPage.doSave(new NullProgressMonitor());
            }
        }

        //return the resource type being managed by the editor input
        ResourceTypeEditorInput input = (ResourceTypeEditorInput) getEditorInput();
        ResourceType resourceType = (ResourceType) input.getAdapter(ResourceType.class);
        return resourceType;
    }

    /**
     * Prepares the specified Resource Type for saving.  Clean up will be performed to not
     * to save any configuration information which is currently not being used by the
     * Resource Type.
     * @param resourceType  the Resource Type to be prepared for saving
     */
    private void prepareResourceTypeForSave(ResourceType resourceType) {
        //ensure the adaptor type is not null, set to NONE if it is
        AdaptorType adaptorType = resourceType.getAdaptorType();
        // A missing adaptor type is stored as NONE so the checks below always compare against a
        // real value.
        if (adaptorType == null) {
            adaptorType = AdaptorType.NONE;
            resourceType.setAdaptorType(adaptorType);
        }

        //if the Default adaptor type is not being used, ensure the Message Identification Class
        //is set to null
        if (adaptorType != AdaptorType.DEFAULT) {
            // Only the DEFAULT adaptor keeps a message identification class.
            resourceType.setMessageIdentificationClassName(null);
        }

        //if the Custom adaptor type is not being used, ensure that the Adaptor Class Name,
        //Adaptor Scope and Adaptor Parameters are set to null
        if (adaptorType != AdaptorType.CUSTOM) {
            // Only the CUSTOM adaptor keeps a class name, scope and parameters; NONE and DEFAULT
            // clear all three.
            resourceType.setAdaptorClassName(null);
            resourceType.setAdaptorScope(null);
            resourceType.setAdaptorParameters(null);
        }

        //if Initialization is not required, ensure the Initialization Strategy Class and
        //Initialization Parameters are set to null
        if (!resourceType.isInitializationRequired()) {
            // Initialization settings are dropped whenever initialization is turned off, even if
            // the user filled them in earlier.
            resourceType.setInitializationStrategyClass(null);
            resourceType.setInitializationParameters(null);
        }

        //if Heartbeat is not required, ensure the Heartbeat Strategy Class, Heartbeat
        //Connection Type and Heartbeat Parameters are set to null
        if (!resourceType.isHeartbeatRequired()) {
            // Heartbeat settings are dropped whenever heartbeat is turned off.
            resourceType.setHeartbeatStrategyClass(null);
            resourceType.setHeartbeatConnectionType(null);
            resourceType.setHeartbeatParameters(null);
        }
    }


    /**
     * Handles cleanup of the editor once it has been saved.
     */
    private void editorSaved() {
        //reset the editor modified flag so that it is not longer considered modified or dirty
        editorModified = false;
        // The flag is cleared first so that isDirty, consulted by the superclass, reports the new
        // clean state.
        editorDirtyStateChanged();

        //tell editor pages to refresh
        for (int i = 0; i < getPageCount(); i++) {
            @SuppressWarnings("rawtypes")
            Object page = pages.get(i);
            if (page instanceof IFormPage) {
                IFormPage formPage = (IFormPage) page;
                IManagedForm managedForm = formPage.getManagedForm();
                if (managedForm != null) {
                    IFormPart[] parts = managedForm.getParts();
                    for (IFormPart formPart : parts) {
                        if (formPart instanceof AbstractFormPart) {
                            AbstractFormPart abstractPart = (AbstractFormPart) formPart;
                            // Marking parts stale makes them reload from the input's fresh clone
                            // the next time they are refreshed.
                            abstractPart.markStale();
                        }
                    }
                }
            }
        }

        //update the title
        updateTitle();

        //clear any validation errors from the editor pages
        Utility.updateValidationErrors(getSite(), new ArrayList<>());
    }

    /**
     * Shows in the title image whether the resource type has errors.
     */
    public void updateTitleImage() {
        ResourceType resourceType = ((ResourceTypeEditorInput) getEditorInput()).getResourceType();
        String image = resourceType != null && resourceType.isHasErrors() ? "resource_type_error.png" : "resource_type.png";
        Image oldImage = titleImage;
        titleImage = Utility.getImageDescriptor(image).createImage();
        setTitleImage(titleImage);
        if (oldImage != null) {
            oldImage.dispose();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.forms.editor.FormEditor#dispose()
     */
    @Override
    public void dispose() {
        super.dispose();
        if (titleImage != null) {
            titleImage.dispose();
            titleImage = null;
        }
    }

    /**
     * Reads the resource type again from its project, unless the editor holds unsaved changes, and shows it.
     */
    public void refreshEditor() {
        if (isDirty()) {
            return;
        }
        ResourceTypeEditorInput input = (ResourceTypeEditorInput) getEditorInput();
        ResourceType resourceType = ServiceFactory.createFactory().createResourceTypeService()
                .getResourceTypeFromFileSystem(input.getResourceType().getProjectName());
        if (resourceType != null) {
            input.updatePersistedResourceType(resourceType);
            updateTitle();
        }
    }

    /**
     * Updates the title of the editor.
     */
    private void updateTitle() {
        // The name includes the system id and a read-only suffix, so the title follows changes
        // from a save.
        IEditorInput input = getEditorInput();
        setPartName(input.getName());
        setTitleToolTip(input.getToolTipText());
    }


}
