package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.editor.NonPersistableFileEditorInput;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.ServiceErrors;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.xml.WorkflowTemplateDomAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.jbpm.gd.common.model.SemanticElementFactory;

/**
 * Wizard used to collect the required information to create a new WatchPoint Template.
 *
 */
public class NewWatchPointTemplateWizard extends AbstractWatchPointWizard {

    //Files containing the initial xml used to render the gpd file and the initial process definition used in the jbpm editor
    private static final String INITIAL_GPD_XML =  "initialGPD.xml";
    private static final String INITIAL_TEMPLATE_XML =  "initialTemplate.xml";

    //The initial WPTemplate
    private WorkflowTemplateDTO initialDTO;
    
    private String pageTitle;
    private String pageDescription;

    protected NewWatchPointTemplateWizardPage page;

    /**
     * Construct a new NewWatchPointTemplateWizard.
     */
    public NewWatchPointTemplateWizard() {
        super("Template"); //$NON-NLS-1$
        setWindowTitle("New WatchPoint Template");
    }
    
    /**
     * Initialize the wizard for creating a new Template.
     */
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        super.init(workbench, selection);
        
        //initial content is blank
        initialDTO = createInitialTemplateDTO("");
        
        pageTitle = "Create WatchPoint Template"; //$NON-NLS-1$
        pageDescription = "Create a new WatchPoint template"; //$NON-NLS-1$
    }
    
    /**
     * Initialize the wizard for creating a new Template as a copy of another template.
     * @param workbench this workbench which launched the wizard
     * @param selection the currently selected objects in the workbench
     * @param templateToCopy the WorkflowTemplateDTO which is being copied
     */
    public void init(IWorkbench workbench, IStructuredSelection selection, WorkflowTemplateDTO templateToCopy) {
        super.init(workbench, selection);
        
        //initial content is that of the copied template
        initialDTO = Utility.createTemplateDTO(-1L, 1, 
                "", templateToCopy.getXml(), 
                templateToCopy.getGpd());
        
        setWindowTitle("Copy Template " + templateToCopy.getName()); //$NON-NLS-1$
        
        pageTitle = "Copy WatchPoint Template"; //$NON-NLS-1$
        pageDescription = "Create a new WatchPoint template from an existing template"; //$NON-NLS-1$
    }

    /**
     * Create a single wizard page containing the UI used to collect the template name.
     */
    @Override
    public void addPages() {
        page = new NewWatchPointTemplateWizardPage(pageTitle, pageDescription);
        addPage(page);
    }
    
    /*
     * (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.wizard.AbstractWatchPointWizard#setupEditor()
     */
    @Override
    protected boolean setupEditor() {
        try {
            if (Utility.getWindow() == null) {
                Utility.setWindow(getActiveWorkbenchWindow());
            }
            
            //add the name to the process definition for the template
            String xml = setNameForProcessDefinition(getObjectName(), initialDTO.getXml());
            // The DTO xml is replaced before saving so the stored template and the gpd file both
            // carry the chosen name.
            initialDTO.setXml(xml);
            
            //create the initial template in the chosen project
            initialDTO.setName(getObjectName());
            initialDTO.setProjectName(page.getProjectName());
            // Saving writes the template's files; a save failure raises UIException and no editor
            // is opened.
            saveTemplate();
            
            //the template's jPDL file, which the service wrote with the gpd file beside it
            IFile gpdFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(initialDTO.getPath()));
            
            //open the editor
            IDE.openEditor(getActivePage(), new NonPersistableFileEditorInput(gpdFile, initialDTO), "org.jbpm.gd.jpdl.editor");
            
            //show the current content on the window
            BasicNewResourceWizard.selectAndReveal(gpdFile, getActiveWorkbenchWindow());
            
        } catch (UIException e) {
            MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", e.getMessage());
            return false;
        } catch (PartInitException e) {
            MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", "Error initializing WatchPoint editor.");
        }
        
        // Returns true once the template is saved, even when the editor could not be opened, so
        // the wizard treats the setup as done.
        return true;
    }

    /**
     * Check if the name is a duplicate name.
     */
    @Override
    protected boolean isNameDuplicate(String name) {
        // Asks the template service, not the workspace, so a name counts as a duplicate if any
        // stored template already has it.
        return ServiceFactory.createFactory().createWorkflowTemplateService().nameExists(name);
    }

    @Override
    protected String getObjectName() {
        // Reads from the page, so this is only valid after addPages has run.
        return page.getProcessName();
    }
    
    @Override
    protected WizardPage getCurrentPage() {
        return page;
    }
    
    @Override
    protected void closeEditor() {
        //discard any changes and close the editor
        Utility.closeEditor("org.jbpm.gd.jpdl.editor", true);
    }
    
    /**
     * Create the initial process definition xml used in the jpdl editor.
     * The process definition xml is initialized with the name.
     * @param name the name of the initial process definition
     * @return xml of the created initial process definition
     */
    private String createInitialProcessDefinition(String name) {
        final SemanticElementFactory elementFactory = new SemanticElementFactory("org.jbpm.gd.jpdl.editor");
        // A fresh process definition element that the adapter fills from the template resource
        // before the name is set on it.
        final WorkflowTemplate template = (WorkflowTemplate) elementFactory.createById("org.jbpm.gd.jpdl.processDefinition");
        
        //initialize the dom adapter with the content in initialTemplate.xml
        @SuppressWarnings("rawtypes")
        WorkflowTemplateDomAdapter workflowTemplateDomAdapter = (WorkflowTemplateDomAdapter) 
            Utility.getAdapterFromStream(INITIAL_TEMPLATE_XML, this.getClass().getResourceAsStream(INITIAL_TEMPLATE_XML), elementFactory);
        // The adapter must be bound to the element before setName, or the name would not reach the
        // DOM that is serialized below.
        workflowTemplateDomAdapter.initialize(template);
        
        //set the name
        template.setName(name);
        
        // Serializes the whole owner document, so any other content from the resource file is
        // kept.
        return Utility.getXMLFromDocument(workflowTemplateDomAdapter.getNode().getOwnerDocument());
    }
    
    /**
     * Add the name to the xml passed.
     * @param name name of the process definition
     * @param processDefinitionXml xml of the process definition
     * @return xml with name added
     */
    private String setNameForProcessDefinition(String name, String processDefinitionXml) {
        final SemanticElementFactory elementFactory = new SemanticElementFactory("org.jbpm.gd.jpdl.editor");
        final WorkflowTemplate template = (WorkflowTemplate) elementFactory.createById("org.jbpm.gd.jpdl.processDefinition");
       
        //process the passed process definition xml and add the name
        @SuppressWarnings("rawtypes")
        WorkflowTemplateDomAdapter workflowTemplateDomAdapter = (WorkflowTemplateDomAdapter) 
            Utility.getAdapterFromString(processDefinitionXml, elementFactory);
        // Same order as when creating the initial definition: bind first, then rename, so the
        // existing xml is kept and only the name changes.
        workflowTemplateDomAdapter.initialize(template);
        
        //set the name
        template.setName(name);
        
        return Utility.getXMLFromDocument(workflowTemplateDomAdapter.getNode().getOwnerDocument());
    }
    
    /**
     * Create the initial gpd xml from initialGPD.xml and return it.
     * @return xml of the gpd file for the initial template content
     */
    private String createInitialGpdInfo() {
        //create a xml document for the gpd
        StringBuffer initialGPD = new StringBuffer();
        // The resource is looked up next to this class; if it is absent the stream is null and
        // reading fails before any line is read.
        BufferedReader in = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream(INITIAL_GPD_XML)));
        String line = null;
        try {
            while((line = in.readLine()) != null) {
                // Lines are rejoined with LINE_SEPARATOR, so the original line endings are not
                // kept and the result always ends with a separator.
                initialGPD.append(line + LINE_SEPARATOR);
            }
        } catch (IOException e) {
            throw new UIException("Could not read from " + INITIAL_GPD_XML + " to get the initial gpd xml.", e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                //nothing more can be done if closing fails
            }
        }
        
        return initialGPD.toString();
    }
        
    /**
     * Create an initial blank Template DTO.
     * @param name the name of the Template
     * @return the initial blank Template
     */
    private WorkflowTemplateDTO createInitialTemplateDTO(String name) {
        // An id of -1 marks a template that has not been stored yet; the service returns the
        // persisted DTO in its place.
        return Utility.createTemplateDTO(
                -1L, 1, 
                    name, createInitialProcessDefinition(name), 
                    createInitialGpdInfo());
    }
    
    /**
     * Save the initialDTO
     * @throws UIException if the template could not be saved
     */
    private void saveTemplate() {
        try {
            // The returned DTO replaces the field, so later steps use the stored version and not
            // the local draft.
            initialDTO = ServiceFactory.createFactory().createWorkflowTemplateService().createTemplate(initialDTO, Utility.getUserName(), true);
        } catch (ServiceValidationException e) {
            //update the problem view
            Utility.updateValidationErrors(getActivePage().getActivePart().getSite(), e.getValidationMessages());
            throw new UIException("The template is invalid, can not save.", e);
        } catch (ServiceException e) {
            // The service error code is mapped to a display message through the ServiceErrors
            // properties.
            throw new UIException(ServiceErrors.getInstance().getProperty(e.getServiceErrorCode().getCode()), e);
        }
    }
}
