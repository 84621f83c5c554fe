/*
 * Manages workflow templates: each public operation either works on Eclipse workspace files
 * directly or hands its arguments to the inherited performOperation, which finds the protected
 * overload of the same name with an IPersistenceContext appended, runs it in a fresh transaction
 * and commits or rolls back. The protected overloads pass that one context among themselves
 * (createTemplate into saveTemplate, saveTemplate into updateProtectionKeysUsed, validateTemplate
 * into validateTemplateName), so their work shares a single transaction. Public methods that call
 * other public methods, such as publishTemplate, open one transaction per call instead. Stored
 * templates are found by their workspace path, which decides between update and create. Validation
 * messages of type Error block publishing and editor export.
 */
package com.sysavio.watchpoint.studio.service.impl;

import com.sysavio.watchpoint.studio.dataaccess.DataAccessInterface;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.ProtectionKeyDAI;
import com.sysavio.watchpoint.studio.dataaccess.WorkflowTemplateDTODAI;
import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.fs.dao.TemplateParser;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.ExporterInputAttributes;
import com.sysavio.watchpoint.studio.external.wpexport.IWatchPointDTOExporter;
import com.sysavio.watchpoint.studio.external.wpexport.WatchPointDTOExporterFactory;
import com.sysavio.watchpoint.studio.service.IWorkflowTemplateService;
import com.sysavio.watchpoint.studio.service.ServiceErrorCode;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.ui.editor.WatchPointTemplateEditor;
import com.sysavio.watchpoint.studio.util.FileUtil;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;
import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of the template service interface that provides all the operations for templates.
 *
 */
public class WorkflowTemplateService extends ServiceImpl implements IWorkflowTemplateService {
    
    private static final Logger logger = 
        Logger.getLogger(WorkflowTemplateService.class);
    
    /** The top level element name. */
    private static final String PROCESS_DEFINITION_XPATH = 
        "/process-definition";
    
    /** The top version attr name. */
    private static final String VERSION_ATTR_NAME = "version";

    /** The nature of the projects whose templates the template builder indexes. */
    private static final String TEMPLATE_NATURE_ID = "org.jbpm.gd.jpdl.templateNature";
    
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<WorkflowTemplateDTO> getTemplateList() {
        // An empty type array makes performOperation look up getTemplateList(IPersistenceContext)
        // by this method's name; getDeclaredMethod on getClass() searches only the runtime class,
        // so the overload must be declared there with exactly the listed types plus the context.
        Class<?>[] types = new Class<?>[0];
        return (List<WorkflowTemplateDTO>)super.performOperation(types);
    }
    
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<WorkflowTemplateDTO> getReferencingTemplates(String templateName) {
        // The type array must list the overload's parameters in order; here a single String leads
        // to getReferencingTemplates(String, IPersistenceContext).
        Class<?>[] types = new Class<?>[]{String.class};
        return (List<WorkflowTemplateDTO>)super.performOperation(types, templateName);
    }
    
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<WorkflowTemplateDTO> getTemplatesByResourceTypeUsage(String systemID) {
        Class<?>[] types = new Class<?>[]{String.class};
        return (List<WorkflowTemplateDTO>)
            super.performOperation(types, systemID);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<WorkflowTemplateDTO> getTemplatesByResourceGroupUsage(String resourceGroupName) {
        Class<?>[] types = new Class<?>[]{String.class};
        return (List<WorkflowTemplateDTO>)
            super.performOperation(types, resourceGroupName);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public WorkflowTemplateDTO createTemplate(
                    WorkflowTemplateDTO template,
                    String userId,
                    boolean lockTemplate) {
        // boolean.class, not Boolean.class, matches the overload's primitive parameter; the boxed
        // lockTemplate argument is unboxed again by Method.invoke.
        Class<?>[] types = new Class<?>[]{WorkflowTemplateDTO.class, String.class, boolean.class};
        return (WorkflowTemplateDTO)
            super.performOperation(types, template, userId, lockTemplate);
    }

    /**
     * Writes the new template into its project as &lt;name&gt;/&lt;name&gt;.jpdl with processdefinition.gpd beside it
     * (the project is made a template project when it is not one), and stores it in the index, in one workspace
     * operation: the template builder runs after it and finds the stored template by its path.
     */
    protected WorkflowTemplateDTO createTemplate(final WorkflowTemplateDTO template, String userId, boolean lockTemplate,
                    final IPersistenceContext context) {
        // getProject only returns a handle, so the project may not exist yet; the runnable creates
        // and opens it before touching its contents.
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(template.getProjectName());
        // One-element array lets the anonymous runnable hand the saved DTO back, since it cannot
        // assign a local variable of the enclosing method.
        final WorkflowTemplateDTO[] saved = new WorkflowTemplateDTO[1];
        try {
            ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
                public void run(IProgressMonitor monitor) throws CoreException {
                    if (!project.exists()) {
                        project.create(null);
                    }
                    if (!project.isOpen()) {
                        project.open(null);
                    }
                    // The nature is appended at the end, e.g. natures [A] become [A,
                    // TEMPLATE_NATURE_ID]; only setDescription makes the change take effect on the
                    // project.
                    if (!project.hasNature(TEMPLATE_NATURE_ID)) {
                        IProjectDescription description = project.getDescription();
                        String[] natures = description.getNatureIds();
                        String[] newNatures = new String[natures.length + 1];
                        System.arraycopy(natures, 0, newNatures, 0, natures.length);
                        newNatures[natures.length] = TEMPLATE_NATURE_ID;
                        description.setNatureIds(newNatures);
                        project.setDescription(description, null);
                    }
                    IFolder folder = project.getFolder(template.getName());
                    if (!folder.exists()) {
                        folder.create(true, true, null);
                    }
                    // The layout file is written only when the DTO carries one; IFile.create
                    // throws CoreException if the file already exists, which ends in the
                    // ServiceException below.
                    if (template.getGpd() != null) {
                        IFile gpdFile = folder.getFile("processdefinition.gpd");
                        gpdFile.create(new ByteArrayInputStream(template.getGpd().getBytes(StandardCharsets.UTF_8)), true, null);
                    }
                    IFile jpdlFile = folder.getFile(template.getName() + ".jpdl");
                    jpdlFile.create(new ByteArrayInputStream(template.getXml().getBytes(StandardCharsets.UTF_8)), true, null);
                    // The path must be set before saving, because saveTemplate looks the template
                    // up by path to choose between update and create.
                    template.setPath(jpdlFile.getFullPath().toPortableString());
                    // Calls the protected overload with the same context, so the index write joins
                    // the transaction performOperation opened instead of starting another.
                    saved[0] = saveTemplate(template, context);
                }
            }, null);
        } catch (CoreException e) {
            // The exception leaves the reflectively invoked method, so performOperation rolls back
            // the index write and rethrows it.
            throw new ServiceException(ServiceErrorCode.GENERAL_ERROR, "Could not write the template " + template.getName(), e);
        }
        return saved[0];
    }

    @Override
    public boolean nameExists(String name) {
        // Runs getTemplateByName in its own transaction; true as soon as any stored template has
        // this name, whatever its path.
        return !getTemplateByName(name).isEmpty();
    }

    @Override
    public WorkflowTemplateDTO publishTemplate(String templatePath, String userId) {
        WorkflowTemplateDTO template = getTemplateByPath(templatePath);
        // Validation runs in its own transaction; one Error-type message is enough to abort, and
        // the exception carries the full list, warnings included.
        List<ValidationMessage> messages = validateTemplate(template);
        for (ValidationMessage message : messages) {
            if (message.getType() == ValidationMessageType.Error) {
                throw new ServiceValidationException(messages);
            }
        }
        // Saved through the public saveTemplate, which opens another transaction and resolves id
        // and protection keys by path.
        template.setExportable(true);
        return saveTemplate(template);
    }

    @Override
    public WorkflowTemplateDTO unpublishTemplate(String templatePath) {
        WorkflowTemplateDTO template = getTemplateByPath(templatePath);
        // No validation on unpublish; the flag is cleared and the template stored again by path.
        template.setExportable(false);
        return saveTemplate(template);
    }

    @Override
    public WorkflowTemplateDTO exportTemplate(String templatePath, Map<String, Object> exportParams)
                   throws ExportFailureException {
        // The DTO comes from the index by path, so unsaved changes in an open editor are not part
        // of this export.
        WorkflowTemplateDTO template = getTemplateByPath(templatePath);
        // an empty export folder: the exporter only converts the template, the file is written below
        Map<String, Object> inputs = new HashMap<String, Object>();
        inputs.put(ExporterInputAttributes.EXPORT_FOLDER_PATH, "");
        IWatchPointDTOExporter<WorkflowTemplateDTO> exporter =
            WatchPointDTOExporterFactory.createFactory().getExporter(WorkflowTemplateDTO.class);
        // The returned model is mapped back to its DOM document, which is written whole to the
        // file named by the exportFilePath entry of exportParams.
        Map<String, Object> model = exporter.export(template, inputs);
        try {
            FileUtil.writeDocument(SemanticElementUtil.getAdapter(model).getNode().getOwnerDocument(),
                    (String) exportParams.get("exportFilePath"));
        } catch (Exception e) {
            throw new ExportFailureException("Failed to write the template " + template.getName(), e);
        }
        return template;
    }

    @Override
    public void deleteTemplate(String templatePath, String userId) {
        // The path is a full workspace path, the form createTemplate stores with toPortableString.
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(templatePath));
        try {
            // A template in its own folder is removed with that folder, taking
            // processdefinition.gpd along; a file directly under the project has the project as
            // parent, so only the file goes. This method changes workspace resources only, not the
            // index.
            if (file.getParent() instanceof IFolder) {
                file.getParent().delete(true, null);
            } else {
                file.delete(true, null);
            }
        } catch (CoreException e) {
            throw new ServiceException(ServiceErrorCode.GENERAL_ERROR, "Could not delete the template " + templatePath, e);
        }
    }
    
    /**
     * Exports the template.
     * 
     * @param editor The watch point editor's instance. Currently the WatchPoint editor instance 
     * contains all the information for the template and nodes, etc.
     *  
     * @return The extracted DTO from the current document. Could not be {@code null}.
     * 
     * @throws ExportFailureException If an error occurs while exporting the template.
     */
    @Override
    public WorkflowTemplateDTO exportTemplate(WatchPointTemplateEditor editor) 
                   throws ExportFailureException {
        
        // Taken before parsing because the version update below writes into this live editor
        // document.
        Document document = editor.getDocumentElement();
        
        WorkflowTemplateDTO dto = null;
        try {
            dto = TemplateParser.parse(editor);
        } catch (Exception e) {
            // The parse failure is logged at debug level and rethrown as an export failure with
            // the original cause.
            logger.debug("An error ocurred while trying to parse the template. ", e);
            throw new ExportFailureException("An error ocurred while trying to parse the template.", e);
        }
        
        // Do Validation, If validation has any messages with ERROR type then we
        // abort the export.
        
        List<ValidationMessage> messages = validateTemplate(dto);
        // Any Error message aborts before the version bump and save, so a rejected export leaves
        // the editor document unchanged.
        for (ValidationMessage message : messages) {
            if (message.getType() == ValidationMessageType.Error) {
                throw new ExportFailureException(
                        "Template contains validation errors. Please, "
                        + "resolve all the errors before you export.");
            }
        }
        
        //First update the version in the document
        int version = dto.getVersion();
        // Example: a parsed version of 3 is written into the document as version="4" before the
        // editor saves it.
        version++;
        updateTemplateVersion(document, version);
        
        //Save the document 
        editor.doSave(null);
        
        //Export the DTO
        WatchPointDTOExporterFactory exporterFactory = WatchPointDTOExporterFactory.createFactory();
        IWatchPointDTOExporter<WorkflowTemplateDTO> exporter = 
            exporterFactory.getExporter(WorkflowTemplateDTO.class);
        // A null input map is passed here, unlike the path-based export, which supplies an export
        // folder entry.
        exporter.export(dto, null);

        return dto;
    }
    
    
    @SuppressWarnings("unchecked")
    @Override
    public List<WorkflowTemplateDTO> getTemplateByName(String templateName) {
        Class<?>[] types = new Class<?>[]{String.class};
        // Dispatches to getTemplateByName(String, IPersistenceContext); the result list may hold
        // several templates, since names are matched without regard to path.
        return (List<WorkflowTemplateDTO>) super.performOperation(types, templateName);
    }
    
    protected List<WorkflowTemplateDTO> getTemplateByName(String templateName, IPersistenceContext context) {
        WorkflowTemplateDTODAI templateDAO = createTemplateDAO(context);
        return templateDAO.findByName(templateName);
    }
    
    @Override
    public WorkflowTemplateDTO getTemplateByPath(String path) {
        Class<?>[] types = new Class<?>[]{String.class};
        // Dispatches to the overload below, which returns the DAO's findByPath result for this
        // path.
        return (WorkflowTemplateDTO) super.performOperation(types, path);
    }
    
    protected WorkflowTemplateDTO getTemplateByPath(String path, IPersistenceContext context) {
        WorkflowTemplateDTODAI templateDAO = createTemplateDAO(context);
        return templateDAO.findByPath(path);
    }
    
    @Override
    public WorkflowTemplateDTO saveTemplate(WorkflowTemplateDTO template) {
        Class<?>[] types = new Class<?>[]{WorkflowTemplateDTO.class};
        // Dispatches to saveTemplate(WorkflowTemplateDTO, IPersistenceContext) in a transaction of
        // its own.
        return (WorkflowTemplateDTO)super.performOperation(types, template);
    }
    
    @Override
    public void deleteTemplate(String templateName) {
        Class<?>[] types = new Class<?>[]{String.class};
        // Dispatches to deleteTemplate(String, IPersistenceContext), which looks the argument up
        // as a template path; the two-argument public deleteTemplate above works on files and does
        // not reach that overload.
        super.performOperation(types, templateName);
    }
    
    protected List<WorkflowTemplateDTO> getTemplateList(IPersistenceContext context) {
        WorkflowTemplateDTODAI templateDAO = createTemplateDAO(context);
        return templateDAO.findAll();
    }
    
    
    protected List<WorkflowTemplateDTO> getTemplatesByResourceTypeUsage(
                    String systemID, 
                    IPersistenceContext context) {
            
        WorkflowTemplateDTODAI templateDAO = createTemplateDAO(context);
        return templateDAO.findByResourceTypeUsage(systemID);
    }
    
    protected List<WorkflowTemplateDTO> getTemplatesByResourceGroupUsage(
                    String resourceGroupName,
                    IPersistenceContext context) {

        WorkflowTemplateDTODAI templateDAO = createTemplateDAO(context);
        return templateDAO.findByResourceGroupUsage(resourceGroupName);
   }
    
    protected List<WorkflowTemplateDTO> getReferencingTemplates(String templateName, 
                                                                IPersistenceContext context) {
        WorkflowTemplateDTODAI templateDAO = createTemplateDAO(context);
        return templateDAO.findByTemplateUsage(templateName);
    }
    
    protected WorkflowTemplateDTO saveTemplate(WorkflowTemplateDTO template, IPersistenceContext context) {
        WorkflowTemplateDTODAI templateDAO = createTemplateDAO(context);
        // The lookup is by path, not id: a DTO whose path matches a stored row takes that row's id
        // so the update overwrites it, e.g. resaving /p/X/X.jpdl keeps its id, while a new path
        // creates a new row.
        WorkflowTemplateDTO persistedTemplate = templateDAO.findByPath(template.getPath());
        if (persistedTemplate != null) {
            template.setId(persistedTemplate.getId());
        }
        // Runs before create or update so the template is stored referring to persisted protection
        // keys rather than unsaved ones.
        updateProtectionKeysUsed(template, context);

        if (persistedTemplate != null) {
            template = templateDAO.update(template);
        } else {
            // Only creation failures are wrapped with the template path; update failures propagate
            // unchanged to performOperation.
            try {
                template = templateDAO.create(template);
            } catch (Exception e) {
                throw new ServiceException(ServiceErrorCode.GENERAL_ERROR,
                        "Could not store the template " + template.getPath(), e);
            }
        }
        return template;
    }
    
    protected void deleteTemplate(String templatePath, IPersistenceContext context) {
        WorkflowTemplateDTODAI templateDAO = createTemplateDAO(context);
        // Deletion goes by the stored entity's key; an unknown path is only logged, so deleting
        // the same path twice does not fail.
        WorkflowTemplateDTO toDelete = templateDAO.findByPath(templatePath);
        if (toDelete != null) {
            templateDAO.delete(toDelete.getKey());
            logger.debug("Template deleted: " + templatePath);
        } else {
            logger.debug("Template not found to delete: " + templatePath);
        }
    }
    
    private WorkflowTemplateDTODAI createTemplateDAO(IPersistenceContext context) {
        return daFactory.getWorkflowTemplateDTODAO(context);
    }
    
    private ProtectionKeyDAI createProtectionKeyDAO(IPersistenceContext context) {
        Class<ProtectionKey> entityClass = ProtectionKey.class;
        // The generic factory is keyed by entity class; the cast requires it to return the
        // protection-key DAO for ProtectionKey, otherwise a ClassCastException is thrown.
        DataAccessInterface<?, ?> dao = daFactory.createDataAccessObject(entityClass, context);
        return (ProtectionKeyDAI)dao;
    }
    
    private void updateProtectionKeysUsed(WorkflowTemplateDTO template, IPersistenceContext context) {
        
        // Collects the stored instances that replace the template's own keys once the loop ends.
        Set<ProtectionKey> persistedProtectionKeys = new HashSet<ProtectionKey>();
        ProtectionKeyDAI protectionKeyDAO = createProtectionKeyDAO(context);
        for (ProtectionKey protectionKey : template.getProtectionKeys()) {
            // Keys are matched by name: e.g. with A already stored and B new, A is reused and B is
            // created, and the template ends up referring to both stored entities.
            ProtectionKey persistedPK = protectionKeyDAO.findByName(protectionKey.getName());
            if (persistedPK == null) {
                persistedPK = protectionKeyDAO.create(protectionKey);
            }
            persistedProtectionKeys.add(persistedPK);
        }
        // Replaces the whole set, so after this call the template holds only keys obtained from
        // the DAO.
        template.setProtectionKeys(persistedProtectionKeys);
    }
    
    /**
     * Updates the top level version in the template document.
     * @param document The document to update.
     * @param version  The version to set.
     * @return the same document instance as passed in.
     */
    private Document updateTemplateVersion(Document document, int version) {
        try {
            
            // A new XPath is built on each call from the default factory.
            XPath xpath = XPathFactory.newInstance().newXPath();
            
            // Update the top version in the workflow template XML
            Element processDefinitionElement = (Element)xpath.evaluate(
                PROCESS_DEFINITION_XPATH,
                document,
                XPathConstants.NODE);
            // With NODE, evaluate yields null when the document has no process-definition root;
            // the resulting NullPointerException is caught below and reported as a version update
            // error like any other failure.
            processDefinitionElement.setAttribute(VERSION_ATTR_NAME, Integer.toString(version));
                  
            return document;
            
        } catch (Exception ex) {
            String msg = "Failed to update the version attribute in the Workflow Template XML.";
            throw new ServiceException(ServiceErrorCode.WT_VERSION_UPDATE_ERROR, msg, ex);
        }
    }
    
    private List<ValidationMessage> validateTemplateName(WorkflowTemplateDTO template,
                          IPersistenceContext context) {
        
        //Check that the template name is not blank and is unique. In list we should not have
        //templates with same name but different path.
        WorkflowTemplateDTODAI templateDAI = createTemplateDAO(context);
        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
        
        String templateName = template.getName();
        // A null or empty name yields exactly one TEMPLATE_NAME_BLANK message and skips the
        // database lookup.
        if (templateName == null || templateName.length() == 0) {
            ValidationMessageCode code = ValidationMessageCode.TEMPLATE_NAME_BLANK;
            ValidationMessageAdder.getInstance().addValidationMessage(messages, template, code);
            return messages;
        }
        
        List<WorkflowTemplateDTO> templates = templateDAI.findByName(template.getName());

        for (WorkflowTemplateDTO existingTemplate : templates) {
            
            // The template's own stored copy has the same path and is not counted; e.g. name X
            // stored at /p/X/X.jpdl and /q/X/X.jpdl, checked for /p/X/X.jpdl, gives one NOT_UNIQUE
            // message, one per conflicting path.
            if (!template.getPath().equals(existingTemplate.getPath())) {
                ValidationMessageCode code = ValidationMessageCode.TEMPLATE_NAME_NOT_UNIQUE;
                ValidationMessageAdder.getInstance().addValidationMessage(messages, template, code);
            }
        }
        
        return messages;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public List<ValidationMessage> validateTemplate(WorkflowTemplateDTO template) {
        Class<?>[] types = new Class<?>[]{WorkflowTemplateDTO.class};
        return (List<ValidationMessage>) super.performOperation(types, template);
    }
    
    protected List<ValidationMessage> validateTemplate(WorkflowTemplateDTO template, IPersistenceContext context) {
        
        ValidationServiceFactory factory = ValidationServiceFactory.createFactory();
        IValidationService validationService = factory.createValidationService();
        // Rule checks from the validation service come first; the returned list must be modifiable
        // because the name messages are appended to it.
        List<ValidationMessage> messages = validationService.validateTemplate(template);
        
        // Uses the caller's context, so the name check reads the same transaction performOperation
        // opened for validateTemplate.
        messages.addAll(validateTemplateName(template, context));
        
        return messages;
    }

    
    @SuppressWarnings("unchecked")
    @Override
    public List<WorkflowTemplateDTO> getTemplatesByProject(String projectName) {
        Class<?>[] types = new Class<?>[] {String.class};
        return (List<WorkflowTemplateDTO>) super.performOperation(types, projectName);
    }
    
    protected List<WorkflowTemplateDTO> getTemplatesByProject(String projectName, IPersistenceContext context) {
        WorkflowTemplateDTODAI templateDAI = createTemplateDAO(context);
        // Returns the DAO's findByProjectName result for the given project.
        return templateDAI.findByProjectName(projectName);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<WorkflowTemplateDTO> getTemplatesBySuperStateUsage(String nodeDefinitionName,
                                                                   String systemID) {
        // Two String entries, in the same order as the arguments, select the three-parameter
        // overload below.
        Class<?>[] types = new Class<?>[]{String.class, String.class};
        return (List<WorkflowTemplateDTO>)
            super.performOperation(types, nodeDefinitionName, systemID);
    }
    
    protected List<WorkflowTemplateDTO> getTemplatesBySuperStateUsage(
                    String nodeDefinitionName, 
                    String systemID, 
                    IPersistenceContext context) {
            
        WorkflowTemplateDTODAI templateDAO = createTemplateDAO(context);
        // Both values go straight to the DAO's findBySuperStateUsage query in this order.
        return templateDAO.findBySuperStateUsage(nodeDefinitionName, systemID);
    }

}
