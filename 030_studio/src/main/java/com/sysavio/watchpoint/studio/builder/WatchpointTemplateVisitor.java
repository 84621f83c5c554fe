/*
 * Keeps a store of workflow templates in step with the workspace's .jpdl files. A resource-delta
 * walk saves templates that were added or changed and deletes removed ones, and it re-exports a
 * template document when a .gpd file beside a matching .jpdl changes; a full resource walk saves
 * every .jpdl it finds. Saving parses the file, keeps the exportable flag from the stored copy,
 * stores it, and turns validation messages into problem markers. It then revalidates templates
 * that share its old or new name or that reference it, and finally exports it. Resources other
 * than templates go to ResourceGroupVisitor, and anything under the Java output folder is skipped
 * along with its children. Every service is created fresh from ServiceFactory, so the only shared
 * state is the logger.
 */
package com.sysavio.watchpoint.studio.builder;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.fs.dao.TemplateParser;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.IWatchPointDTOExporter;
import com.sysavio.watchpoint.studio.external.wpexport.WatchPointDTOExporterFactory;
import com.sysavio.watchpoint.studio.external.wpexport.impl.WorkflowTemplateDocumentExporter;
import com.sysavio.watchpoint.studio.service.IWorkflowTemplateService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.util.ValidationMessages;
import com.sysavio.watchpoint.studio.ui.view.DTONameDecorator;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathException;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.jbpm.gd.common.model.NamedElement;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Visitor for IResource objects and IResourceDelta objects that contain IResource objects.
 * 
 *
 */
public class WatchpointTemplateVisitor implements IResourceDeltaVisitor, IResourceVisitor {

	
	
	private static final Logger logger = Logger.getLogger(WatchpointTemplateVisitor.class);
	
	/**
	 * Validation markers and build-error markers share this type, and every lookup and delete uses
	 * depth zero, so only the file's own markers are touched.
	 */
	private static final String MARKER_TYPE = "org.jbpm.gd.jpdl.templateProblem";

	/**
	 * Returning false for the output folder stops Eclipse from descending into it. For a .jpdl
	 * file the delta kind decides the action: ADDED and CHANGED both save, REMOVED deletes by
	 * path, and any other kind does nothing.
	 */
	public boolean visit(IResourceDelta delta) throws CoreException {
		boolean visitChilden = true;
		IResource resource = delta.getResource();
		
		if (!isClassesFolder(resource)) {
			// Check before anything else if this is not a build-related item
			
			boolean isTemplate = checkProcessDefinitionXML(resource);
			
			// A file cannot be both a template and a .gpd because the extensions differ, so at
			// most one of the two flags is true.
			boolean isTemplateGpd = checkTemplateGpdXML(resource);
	
			if (isTemplate) {
				switch(delta.getKind()) {
					case IResourceDelta.ADDED:
						saveOrUpdate(resource);
						break;
					case IResourceDelta.CHANGED:
						saveOrUpdate(resource);
						break;
					case IResourceDelta.REMOVED:
						deleteTemplate(resource);
						break;
					default:
						// don't do anything when the delta is neither an addition, removal or change,
						// e.g. the change in nature of an element.
						break;
				}
			}
			else {
				if (isTemplateGpd) {
					
					// The .jpdl is named after the parent folder. For example, any .gpd inside
					// folder "order" maps to "order/order.jpdl", which checkTemplateGpdXML has
					// already confirmed exists.
					IFile jpdlFile = getJpdlFileForGpd(resource);
					try {
					WorkflowTemplateDocumentExporter.getInstance().export(jpdlFile);
					} catch (Exception e) {
						// Export failures are logged for this resource only, so the rest of the
						// delta walk still runs.
						logger.error("Error export template document for: " + resource, e);
					}
					
				}
				// Every resource that is not a template, including a .gpd after its export, is
				// passed on with the same delta.
				ResourceGroupVisitor visitor = new ResourceGroupVisitor();
				visitor.visit(delta);
			}
		}
		else {
			visitChilden = false;
		}
		return visitChilden;
	}
	
	/**
	 * A full walk has no delta kind, so each .jpdl is saved unconditionally and .gpd files get no
	 * special export here.
	 */
	public boolean visit(IResource resource) {
		boolean visitChilden = true;
		if (!isClassesFolder(resource)) {
			boolean isTemplate = checkProcessDefinitionXML(resource);
			if (isTemplate) {
				saveOrUpdate(resource);
			}
			else {
				ResourceGroupVisitor visitor = new ResourceGroupVisitor();
				visitor.visit(resource);
			}
		}
		else {
			visitChilden = false;
		}
		return visitChilden;
	}

	/**
	 * Markers are rebuilt from scratch, so a template with no messages ends with no markers of
	 * this type. The error and warning flags are then written back through saveTemplate, which
	 * means a saved template is stored a second time.
	 */
	void validateTemplate(IFile file, WorkflowTemplateDTO template) {
		IWorkflowTemplateService service = ServiceFactory.createFactory().createWorkflowTemplateService();
		List<ValidationMessage> messages = service.validateTemplate(template);
		
		// need to remove markers no matter what
		try {
			// This also removes any build-error marker left by handleTemplateBuildError, since it
			// has the same type.
			file.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);
		} catch (CoreException e) {
			logger.error("Error deleting markers", e);
		}
	
		
		boolean hasErrors = false;
		boolean hasWarnings = false;
		if (messages != null && !messages.isEmpty()) {
			for (ValidationMessage message : messages) {
				try {
					IMarker marker = file.createMarker(MARKER_TYPE);
					String msg = message.getCode();
					try {
						// If the lookup throws, msg keeps the raw code. Otherwise a message about
						// an element named "Review" reads "Review : <text>".
						msg = ValidationMessages.getInstance().getMessage(message);
						String elementName = "";
						if (message.getElement() instanceof NamedElement) {
							elementName = ((NamedElement) message.getElement()).getName();
						} else if (message.getElement() instanceof IWatchPointDTO) {
							elementName = new DTONameDecorator((IWatchPointDTO) message.getElement()).getName();
						}
						if (elementName != null && !elementName.isEmpty()) {
							msg = elementName + " : " + msg;
						}
					} catch (Exception e) {
						logger.error("Error reading properties", e);
					}
					marker.setAttribute(IMarker.MESSAGE, msg);
					// Error is the default, so Error messages and any type not listed here get
					// error severity. Notification sets neither flag.
					int severity = IMarker.SEVERITY_ERROR;
					switch (message.getType()) {
						case Notification:
							severity = IMarker.SEVERITY_INFO;
							break;
						case Warning:
							hasWarnings = true;
							severity = IMarker.SEVERITY_WARNING;
							break;
						case Error:
							hasErrors = true;
							break;
					}
					marker.setAttribute(IMarker.SEVERITY, severity);
					// Markers are not tied to positions in the file, so each one is pinned to the
					// first line.
					marker.setAttribute(IMarker.LINE_NUMBER, 1);
					// The code attribute is how handleTemplateBuildError tells validation markers
					// apart from its own, which have no code.
					marker.setAttribute("code", message.getCode());
					if (message.getElement() instanceof NodeDefinition) {
						NodeDefinition node = (NodeDefinition)message.getElement();
						marker.setAttribute("element", node.getName());
					}
					if (message.getElement() instanceof Variable) {
						Variable variable = (Variable)message.getElement();
						marker.setAttribute("element", variable.getName());
					}
					message.copyAttributesTo(marker);
				} catch (CoreException e) {
					logger.error("Error adding marker", e);
				}
			}
		}
		// hasErrors becomes true only when at least one Error message appears, and hasWarnings
		// only when at least one Warning does.
		template.setHasErrors(hasErrors);
		template.setHasWarnings(hasWarnings);
		service.saveTemplate(template);
	}

	/**
	 * The resource must be an IFile; the cast fails otherwise. Any failure is logged and
	 * marked on the file, so one bad template does not stop the build.
	 */
	void saveOrUpdate(IResource resource) {
		IFile file = (IFile)resource;
		try {
			WorkflowTemplateDTO template = TemplateParser.parse(file);
			template.setProjectName(file.getProject().getName());
			template.setPath(resource.getFullPath().toPortableString());
			// need to get previous name for name change validation
			IWorkflowTemplateService service = ServiceFactory.createFactory().createWorkflowTemplateService();
			// The stored copy is looked up by path before the new parse replaces it, so its name
			// is still the old one and a rename can be detected.
			WorkflowTemplateDTO previousTemplate = service.getTemplateByPath(template.getPath());
			String previousTemplateName = null;
			if (previousTemplate != null) {
				previousTemplateName = previousTemplate.getName();
				// a published template stays published while its file is unchanged
				template.setExportable(previousTemplate.isExportable() && previousTemplate.getXml().equals(template.getXml()));
			}
			// The template is stored before validation so that the service checks and the later
			// name and reference lookups see the new version.
			service.saveTemplate(template);
			
			validateTemplate(file, template);

			// need to run this validation after the template has been updated and the changes committed
			validateNameChanges(previousTemplateName, template);
			// need to run this validation after the template has been updated and the changes committed
			validateReferencingTemplates(template);

			WatchPointDTOExporterFactory exporterFactory = WatchPointDTOExporterFactory.createFactory();
			IWatchPointDTOExporter<WorkflowTemplateDTO> exporter = exporterFactory.getExporter(WorkflowTemplateDTO.class);

			exporter.export(template, null);

			// template.getPath() is the portable full path set above, so this resolves back to the
			// same file.
			IFile templateJpdlFile= ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(template.getPath()));
			WorkflowTemplateDocumentExporter.getInstance().export(templateJpdlFile);
			
			org.jbpm.gd.jpdl.Logger.logInfo("Finished building template "+ template.getName());
		} catch (TransformerException e) {
			org.jbpm.gd.jpdl.Logger.logError("Error building template " + file.getLocation(), e);
			logger.error("Error parsing template " + file.getLocation(), e);
			handleTemplateBuildError(file, e.getMessage());
		} catch (XPathException e) {
			org.jbpm.gd.jpdl.Logger.logError("Error building template " + file.getLocation(), e);
			logger.error("Error parsing template " + file.getLocation(), e);
			handleTemplateBuildError(file, e.getMessage());
		} catch (CoreException e) {
			org.jbpm.gd.jpdl.Logger.logError("Error building template " + file.getLocation(), e);
			logger.error("Error parsing template " + file.getLocation(), e);
			handleTemplateBuildError(file, e.getMessage());
		} catch (ExportFailureException e) {
			org.jbpm.gd.jpdl.Logger.logError("Error building template " + file.getLocation(), e);
			logger.error("Error exporting template " + file.getLocation(), e);
			handleTemplateBuildError(file, e.getMessage());
		} catch (Exception e) {
			org.jbpm.gd.jpdl.Logger.logError("Error building template " + file.getLocation(), e);
			logger.error("Error building template " + file.getLocation(), e);
			handleTemplateBuildError(file, e.getMessage());
		}
	}

	/**
	 * A template that cannot be built gets one error marker (an earlier build error's marker, the one without a
	 * validation code, is replaced); the next build that validates the template removes it.
	 */
	private void handleTemplateBuildError(IFile file, String reason) {
		try {
			for (IMarker old : file.findMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO)) {
				if (old.getAttribute("code") == null) {
					old.delete();
				}
			}
			IMarker marker = file.createMarker(MARKER_TYPE);
			marker.setAttribute(IMarker.MESSAGE, "Error building template: " + reason);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			marker.setAttribute(IMarker.LINE_NUMBER, 1);
		} catch (CoreException e) {
			logger.warn("Error adding marker", e);
		}
	}

	/**
	 * Referencing templates are found by name and each one is revalidated against its own file, so
	 * a template that was just deleted or renamed shows up in their markers.
	 */
	void validateReferencingTemplates(WorkflowTemplateDTO template) {
		IWorkflowTemplateService service = ServiceFactory.createFactory().createWorkflowTemplateService();
		List<WorkflowTemplateDTO> referencingTemplates = service.getReferencingTemplates(template.getName());
		for (WorkflowTemplateDTO referencingTemplate : referencingTemplates) {
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(referencingTemplate.getPath()));
			validateTemplate(file, referencingTemplate);
		}
	}
	
	/**
	 * The changed template itself is skipped by path because it was just validated.
	 * previousTemplateName is null for a newly added file, which skips the old-name pass.
	 */
	void validateNameChanges(String previousTemplateName, WorkflowTemplateDTO template) {
		IWorkflowTemplateService service = ServiceFactory.createFactory().createWorkflowTemplateService();
		// For a rename from "A" to "B", the remaining templates named "A" are revalidated here,
		// and the templates named "B" are revalidated below.
		if (previousTemplateName != null && !previousTemplateName.equals(template.getName())) {
			// name was modified, need to validate previous name references
			List<WorkflowTemplateDTO> previousNameTemplates = service.getTemplateByName(previousTemplateName);
			for (WorkflowTemplateDTO previousNameTemplate : previousNameTemplates) {
				if (!previousNameTemplate.getPath().equals(template.getPath())) {
					IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(previousNameTemplate.getPath()));
					validateTemplate(file, previousNameTemplate);
				}
			}
		}
		// also need to validate for the new name
		List<WorkflowTemplateDTO> newNameTemplates = service.getTemplateByName(template.getName());
		for (WorkflowTemplateDTO newNameTemplate : newNameTemplates) {
			if (!newNameTemplate.getPath().equals(template.getPath())) {
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(newNameTemplate.getPath()));
				validateTemplate(file, newNameTemplate);
			}
		}
	}
	
	/**
	 * A path the store does not know is ignored.
	 */
	public void deleteTemplate(IResource resource) {
		IWorkflowTemplateService service = ServiceFactory.createFactory().createWorkflowTemplateService();
		WorkflowTemplateDTO template = service.getTemplateByPath(resource.getFullPath().toPortableString());
		if (template != null) {
			delete(template);
		}
	}

	/**
	 * The loop over templates with subprocesses runs before the loop over the rest. As a result,
	 * templates that call others are already gone from the store when the called templates are
	 * deleted and their referencing templates are revalidated.
	 */
	public void delete(IProject resource) {
		IWorkflowTemplateService service = ServiceFactory.createFactory().createWorkflowTemplateService();
		List<WorkflowTemplateDTO> templates = service.getTemplatesByProject(resource.getName());
		List<WorkflowTemplateDTO> secondBatchTemplates = new ArrayList<WorkflowTemplateDTO>();
		
		// deletes the templates which use subprocesses first, the rest afterwards
		for (WorkflowTemplateDTO template : templates) {
			if (!template.getSubprocesses().isEmpty()) {
				delete(template);
			} else {
				secondBatchTemplates.add(template);
			}
		}
		
		for (WorkflowTemplateDTO template : secondBatchTemplates) {
			delete(template);
		}
	}

	/**
	 * The store entry is deleted first so that revalidating same-name templates no longer sees it.
	 * The path check still skips it if the store returns it.
	 */
	protected void delete(WorkflowTemplateDTO deletedTemplate) {
		IWorkflowTemplateService service = ServiceFactory.createFactory().createWorkflowTemplateService();
		service.deleteTemplate(deletedTemplate.getPath());
		// run validation for all templates with deleted template name
		List<WorkflowTemplateDTO> templates = service.getTemplateByName(deletedTemplate.getName());
		for (WorkflowTemplateDTO template : templates) {
			if (!deletedTemplate.getPath().equals(template.getPath())) {
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(template.getPath()));
				validateTemplate(file, template);
			}
		}
		validateReferencingTemplates(deletedTemplate);
	}

	private boolean checkProcessDefinitionXML(IResource resource) {
		boolean isProcessDefinition = false;
		// The extension test is case-sensitive, so "x.JPDL" is not a template, unlike the
		// case-insensitive .gpd test below.
		if (resource instanceof IFile && "jpdl".equals(resource.getFileExtension())) {
			isProcessDefinition = true;
		}
		return isProcessDefinition;
	}
	
	private boolean checkTemplateGpdXML(IResource resource) {
		// A file with no extension becomes ".null" here and never matches.
		if ( (resource instanceof IFile) && (".gpd".equalsIgnoreCase("." + resource.getFileExtension() ))){
			IFile jpdlFile = getJpdlFileForGpd(resource);
			// A .gpd with no .jpdl named after its folder is treated as an ordinary resource.
			if (jpdlFile.exists()) {
				return true;
			}
		}
		return false;
	}
	
	private IFile getJpdlFileForGpd(IResource resource) {
		IContainer parentFolder = ((IFile)resource).getParent();
		return parentFolder.getFile(new Path(parentFolder.getName() + "." + "jpdl"));
	}
	
	/**
	 * Paths are compared by prefix, so with output folder /proj/bin a path like /proj/bin/a/x.jpdl
	 * counts as inside it. For a project that is not a Java project, getOutputLocation throws
	 * JavaModelException and the resource is treated as not in the output folder.
	 */
	private boolean isClassesFolder(IResource resource) {
		boolean isClassesFolder = false;
		
		IJavaProject project = JavaCore.create(resource.getProject());
		try {
			IPath outputFolder = project.getOutputLocation();
			if(outputFolder.isPrefixOf(resource.getFullPath())) {
				isClassesFolder = true;
			}
		}
		catch(JavaModelException e) {
			// ignore
		}
		
		return isClassesFolder;
	}

}
