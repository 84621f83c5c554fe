package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.ui.editor.WatchPointTemplateEditor;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.util.List;
import java.util.Map;

/**
 * Contract for workflow templates, which are stored as files and found by path, name, project or
 * by what they reference.
 */
public interface IWorkflowTemplateService extends IService {
    
    
    /** 
     * 
     * @return all the Workflow Template Configuration.
     */
    List<WorkflowTemplateDTO> getTemplateList();
    /** 
     * 
     * @return a List with all the Workflow Template Configuration within a project.or empty List if not found.
     */
    List<WorkflowTemplateDTO> getTemplatesByProject(String project);

    /**
     * This template exposes a parameter that passes the state and template name of the superstate
     * @param superState name of the state to validate
     * @param superStateTemplateName name of the Template this state belongs to
     * @return List of templates that contain a required super state
     */
    List<WorkflowTemplateDTO> getTemplatesBySuperStateUsage(String superState, String superStateTemplateName);


    /**
     * 
     * @return the Workflow Template created, or null if fails.
     */
    WorkflowTemplateDTO createTemplate(WorkflowTemplateDTO templateDTO, String templateName, boolean isReuse);
    
    /**
     * Method used to find templates by template name.
     * 
     * @param templateName name of the template
     * @return the templates with the given name
     */
    List<WorkflowTemplateDTO> getTemplateByName(String templateName);
    
    /**
     * Returns the templates that reference whatever is stored at the given path.
     */
    List<WorkflowTemplateDTO> getReferencingTemplates(String path);
    
    /**
     * This method is used to find templates that reference a resource type
     * @return list of templates that use a specific resource type
     */
    public List<WorkflowTemplateDTO> getTemplatesByResourceTypeUsage(String resourceTypeName);
    
    /**
     * This method is used to find templates that reference resourcegroup (via protection key)
     * @return list of templates that use the resource group
     */
    public List<WorkflowTemplateDTO> getTemplatesByResourceGroupUsage(String resourceGroupName);
    
    /**
     * 
     * @param templatePath template path
     * @return return a Workflow Template Configuration by the template path passed if found otherwise null.
     */
    WorkflowTemplateDTO getTemplateByPath(String templatePath);
    
    /**
     * Saves a template.
     * @param templateDTO template to save
     */
    WorkflowTemplateDTO saveTemplate(WorkflowTemplateDTO templateDTO);
    
 

    /**
     * Deletes a template file and all its registry entries.
     * 
     * @param templatePath - a String with the full path name + file name of the file to be deleted.
     */
    void deleteTemplate(String templatePath);

    /**
     * Exports a template. 
     * @param editor
     * @throws ExportFailureException
     */
    WorkflowTemplateDTO exportTemplate(WatchPointTemplateEditor editor) throws ExportFailureException;
    
    /**
     * Runs full suite of validations on the Workflow Template.
     * @param workflowTemplateDTO
     * @return null or empty list if no validation errors
     */
    List<ValidationMessage> validateTemplate(WorkflowTemplateDTO workflowTemplateDTO);

    /**
     * @param name template name
     * @return true when a template with this name is stored
     */
    boolean nameExists(String name);

    /**
     * Validates the template and marks it published (exportable).
     * @param templatePath the path of the template's jPDL file
     * @param userId the user publishing
     * @return the published template
     * @throws ServiceValidationException if the template has validation errors
     */
    WorkflowTemplateDTO publishTemplate(String templatePath, String userId);

    /**
     * Marks the template unpublished.
     * @param templatePath the path of the template's jPDL file
     * @return the unpublished template
     */
    WorkflowTemplateDTO unpublishTemplate(String templatePath);

    /**
     * Writes the template's deployable jPDL to the file given under the key "exportFilePath".
     * @param templatePath the path of the template's jPDL file
     * @param exportParams export parameters
     * @return the exported template
     * @throws ExportFailureException if the template cannot be converted or written
     */
    WorkflowTemplateDTO exportTemplate(String templatePath, Map<String, Object> exportParams) throws ExportFailureException;

    /**
     * Deletes the template's folder from the workspace; the template builder then drops it from the index.
     * @param templatePath the path of the template's jPDL file
     * @param userId the user deleting
     */
    void deleteTemplate(String templatePath, String userId);

}
