/*
 * Serves resource groups in two layers: public methods that take only their own arguments, and
 * protected overloads with a trailing IPersistenceContext that reach the DAOs. Most public queries
 * pass their parameter types and arguments to performOperation, which finds the protected overload
 * of the same name and runs it inside one transaction that is committed or rolled back. Creating,
 * updating and deleting a group instead work on the Eclipse workspace: they write or remove the
 * group's folder, its plugin.xml through the exporter, and its image. The index itself changes
 * only through the protected save and delete overloads. Validation goes straight to the validation
 * service without a persistence context.
 */
package com.sysavio.watchpoint.studio.service.impl;

import com.sysavio.watchpoint.studio.application.ApplicationProperties;
import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.dataaccess.DataAccessInterface;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.ProtectionKeyDAI;
import com.sysavio.watchpoint.studio.dataaccess.ResourceGroupDAI;
import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.ExporterInputAttributes;
import com.sysavio.watchpoint.studio.external.wpexport.ExporterInputAttributes.TargetFilesystem;
import com.sysavio.watchpoint.studio.external.wpexport.IWatchPointDTOExporter;
import com.sysavio.watchpoint.studio.external.wpexport.WatchPointDTOExporterFactory;
import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Resource groups: the index of the resource group files (plugin.xml files of the groups folders), kept by the
 * builders, and their export.
 */
public class ResourceGroupService extends ServiceImpl implements IResourceGroupService {

	@SuppressWarnings("unchecked")
	public List<ResourceGroup> getAllResourceGroups() {
		// Each public method passes only its own parameter types; performOperation finds the
		// caller's name on the stack and invokes the protected overload with the same name and an
		// extra context parameter.
		Class<?>[] types = new Class<?>[]{};
		// The unchecked cast is unavoidable because performOperation returns Object; the protected
		// overload returns the DAO's findAll list.
		List<ResourceGroup> groups = (List<ResourceGroup>)super.performOperation(types);
		// a group's file names its resource type by system id
		IResourceTypeService rtService = ServiceFactory.createFactory().createResourceTypeService();
		for (ResourceGroup group : groups) {
			// Each resource type lookup is a separate service call made after this query's
			// transaction has closed, so a list of n groups costs n further lookups.
			group.setResourceType(rtService.getResourceTypeBySystemId(group.getSystemId()));
		}
		return groups;
	}

	public ResourceGroup getResourceGroupByPath(String resourceGroupPath) {
		// The types array must match the protected overload's declared parameters exactly, minus
		// the trailing context, because getDeclaredMethod matches types precisely.
		Class<?>[] types = new Class<?>[]{String.class};
		return (ResourceGroup)super.performOperation(types, resourceGroupPath);
	}

	/**
	 * The groups of the resource type with the given system id.
	 */
	@SuppressWarnings("unchecked")
	public List<ResourceGroup> getResourceGroupsByResourceType(String resourceTypeSystemId) {
		Class<?>[] types = new Class<?>[]{String.class};
		return (List<ResourceGroup>)super.performOperation(types, resourceTypeSystemId);
	}

	@SuppressWarnings("unchecked")
	public List<ResourceGroup> getResourceGroupsByHumanResourceType() {
		Class<?>[] types = new Class<?>[]{};
		return (List<ResourceGroup>)super.performOperation(types);
	}

	@SuppressWarnings("unchecked")
	public List<ResourceGroup> getResourceGroupsByTemplateUsage(String templateName) {
		// A null or blank template name, such as "  ", returns the groups of the human resource
		// type instead of querying by template.
		if (templateName == null || templateName.trim().length() == 0) {
			return getResourceGroupsByHumanResourceType();
		}
		Class<?>[] types = new Class<?>[]{String.class};
		return (List<ResourceGroup>)super.performOperation(types, templateName);
	}

	public ResourceGroup getResourceGroup(long resourceGroupId) {
		// long.class and not Long.class is required because the protected overload declares a
		// primitive long; Method.invoke unboxes the boxed argument.
		Class<?>[] types = new Class<?>[]{long.class};
		return (ResourceGroup)super.performOperation(types, resourceGroupId);
	}

	@SuppressWarnings("unchecked")
	public List<ResourceGroup> getResourceGroupByName(String name) {
		Class<?>[] types = new Class<?>[]{String.class};
		return (List<ResourceGroup>)super.performOperation(types, name);
	}

	@SuppressWarnings("unchecked")
	public List<ResourceGroup> getResourceGroupsByProject(String project) {
		Class<?>[] types = new Class<?>[]{String.class};
		return (List<ResourceGroup>)super.performOperation(types, project);
	}

	public ProtectionKey getProtectionKeyByResourceGroupName(String name) {
		Class<?>[] types = new Class<?>[]{String.class};
		return (ProtectionKey)super.performOperation(types, name);
	}

	/**
	 * The functional types of the groups of the resource type with the given system id.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getAllFunctionalTypesForResourceType(String resourceTypeSystemId) {
		Class<?>[] types = new Class<?>[] {String.class};
		return (List<String>)super.performOperation(types, resourceTypeSystemId);
	}

	public boolean isNameExists(String name) {
		Class<?>[] types = new Class<?>[] {String.class};
		// The protected overload returns Boolean so the reflective Object result can be cast and
		// then unboxed here.
		return (Boolean)super.performOperation(types, name);
	}

	public ResourceGroup saveResourceGroup(ResourceGroup group) {
		Class<?>[] types = new Class<?>[] {ResourceGroup.class};
		return (ResourceGroup)super.performOperation(types, group);
	}

	/**
	 * Writes a new group into its resource type's project as groups/&lt;name&gt;/plugin.xml.
	 */
	public ResourceGroup createResourceGroup(ResourceGroup group) {
		// The folder is resolved from the resource type's project name, so the group must already
		// have a resource type set.
		IFolder folder = ResourcesPlugin.getWorkspace().getRoot().getProject(group.getResourceType().getProjectName())
				.getFolder("groups").getFolder(group.getName());
		// For project "P" and name "G", this yields the portable path "/P/groups/G/plugin.xml".
		group.setPath(folder.getFile("plugin.xml").getFullPath().toPortableString());
		group.setVersion(FIRST_VERSION);
		return updateResourceGroup(group);
	}

	/**
	 * Writes the group's file at its path (the exporter's workspace target), and a newly chosen image beside it.
	 */
	public ResourceGroup updateResourceGroup(ResourceGroup group) {
		// The system id is copied from the resource type so that the written file records it;
		// getAllResourceGroups later uses it to recover the type.
		group.setSystemId(group.getResourceType().getSystemId());
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(group.getPath()));
		Map<String, Object> inputs = new HashMap<String, Object>();
		inputs.put(ExporterInputAttributes.TARGET_FILESYSTEM, TargetFilesystem.ECLIPSE_WORKSPACE);
		// The exporter receives the group's file path under EXPORT_FOLDER_PATH, with a target of
		// the Eclipse workspace.
		inputs.put(ExporterInputAttributes.EXPORT_FOLDER_PATH, group.getPath());
		try {
			// The parent folders must exist before the image or the exported file can be created
			// beneath them.
			NodeDefinitionService.createFolders(file.getParent());
			if (group.getImageContent() != null) {
				// The image is written only when new content is set. It goes into the same folder
				// as plugin.xml, under the group's image file name.
				IFile image = file.getParent().getFile(new Path(group.getImageFileName()));
				ByteArrayInputStream in = new ByteArrayInputStream(group.getImageContent());
				if (image.exists()) {
					// setContents replaces an existing image and create makes a new one; with
					// force true, both proceed even if the workspace is out of sync with the file
					// system.
					image.setContents(in, true, false, null);
				} else {
					image.create(in, true, null);
				}
			}
			return exportResourceGroup(group, inputs);
		} catch (Exception e) {
			// CoreException, ExportFailureException and any runtime failure all surface as a
			// StudioRuntimeException naming the group's path.
			throw new StudioRuntimeException("Could not write the resource group " + group.getPath(), e);
		}
	}

	/**
	 * Deletes the group's folder from the workspace, after which the builder drops it from the index and
	 * revalidates its users; a group whose file is gone is removed from the index here.
	 */
	public void deleteResourceGroup(String resourceGroupPath) {
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(resourceGroupPath));
		if (file.exists()) {
			try {
				// Deleting the parent removes the whole group folder, including its image. The
				// method then returns without touching the index.
				file.getParent().delete(true, null);
			} catch (CoreException e) {
				throw new StudioRuntimeException("Could not delete the resource group " + resourceGroupPath, e);
			}
			return;
		}
		Class<?>[] types = new Class<?>[]{String.class};
		// This call must stay directly in this method, because performOperation identifies the
		// overload by the caller's name on the stack.
		super.performOperation(types, resourceGroupPath);
	}

	/**
	 * The single group of the resource type (by its system id); null when it has none or several.
	 */
	public ResourceGroup getDefaultResourceGroupForResourceType(ResourceType resourceType) {
		List<ResourceGroup> groups = getResourceGroupsByResourceType(resourceType.getSystemId());
		// Zero groups and two or more groups both give null; only exactly one group is returned.
		return groups != null && groups.size() == 1 ? groups.get(0) : null;
	}

	public ResourceGroup exportResourceGroup(ResourceGroup group, Map<String, Object> exportInputs) throws ExportFailureException {
		WatchPointDTOExporterFactory exporterFactory = WatchPointDTOExporterFactory.createFactory();
		IWatchPointDTOExporter<ResourceGroup> exporter = exporterFactory.getExporter(ResourceGroup.class);
		// The same group object is returned after export; no id or version is assigned on this
		// path.
		exporter.export(group, exportInputs);
		return group;
	}

	@SuppressWarnings("unchecked")
	public List<ProtectionKey> getAllProtectionKeys() {
		Class<?>[] types = new Class<?>[]{};
		return (List<ProtectionKey>)super.performOperation(types);
	}

	/**
	 * No persistence context or transaction is opened here; the validation service handles the
	 * group directly.
	 */
	public List<ValidationMessage> validateResourceGroup(ResourceGroup group) {
		ValidationServiceFactory factory = ValidationServiceFactory.createFactory();
		IValidationService validationService = factory.createValidationService();
		return validationService.validateResourceGroup(group);
	}

	protected List<ResourceGroup> getAllResourceGroups(IPersistenceContext context) {
		return createResourceGroupDAO(context).findAll();
	}

	protected ResourceGroup getResourceGroupByPath(String resourceGroupPath, IPersistenceContext context) {
		return createResourceGroupDAO(context).findByPath(resourceGroupPath);
	}

	protected List<ResourceGroup> getResourceGroupsByResourceType(String resourceTypeSystemId, IPersistenceContext context) {
		return createResourceGroupDAO(context).findByResourceTypeSystemId(resourceTypeSystemId);
	}

	protected List<ResourceGroup> getResourceGroupsByHumanResourceType(IPersistenceContext context) {
		ApplicationProperties properties = ApplicationProperties.getInstance();
		// The human resource type's system id is read from the application properties on every
		// call.
		String humanSystemId = properties.getProperty("Human.ResourceType.SystemId");
		return createResourceGroupDAO(context).findByResourceTypeSystemId(humanSystemId);
	}

	protected List<ResourceGroup> getResourceGroupsByTemplateUsage(String templateName, IPersistenceContext context) {
		return createResourceGroupDAO(context).findByTemplateUsage(templateName);
	}

	protected ResourceGroup getResourceGroup(long resourceGroupId, IPersistenceContext context) {
		return createResourceGroupDAO(context).find(resourceGroupId);
	}

	protected List<ResourceGroup> getResourceGroupByName(String name, IPersistenceContext context) {
		return createResourceGroupDAO(context).findByName(name);
	}

	protected List<ResourceGroup> getResourceGroupsByProject(String project, IPersistenceContext context) {
		return createResourceGroupDAO(context).findByProject(project);
	}

	protected ProtectionKey getProtectionKeyByResourceGroupName(String name, IPersistenceContext context) {
		return createResourceGroupDAO(context).findProtectionKeyByName(name);
	}

	protected List<String> getAllFunctionalTypesForResourceType(String resourceTypeSystemId, IPersistenceContext context) {
		return createResourceGroupDAO(context).getAllFunctionalTypesForResourceType(resourceTypeSystemId);
	}

	protected Boolean isNameExists(String name, IPersistenceContext context) {
		return createResourceGroupDAO(context).isNameExists(name);
	}

	/**
	 * Indexes a group read from its file: a new path is added at the first version, a known one replaced. Its
	 * protection key is shared with the other groups and templates of the same key name.
	 */
	protected ResourceGroup saveResourceGroup(ResourceGroup group, IPersistenceContext context) {
		// This overload runs inside performOperation's transaction, so a newly created protection
		// key and the group are committed or rolled back together.
		ResourceGroupDAI rgDAO = createResourceGroupDAO(context);
		ProtectionKey key = group.getProtectionKey();
		// A key still holding DEFAULT_ID has not been stored yet. It is swapped for the stored key
		// of the same name, or created once, so two groups with key name "K" end up sharing one
		// row.
		if (key != null && key.getId() == ProtectionKey.DEFAULT_ID) {
			ProtectionKeyDAI keyDAO = createProtectionKeyDAO(context);
			ProtectionKey persisted = keyDAO.findByName(key.getName());
			group.setProtectionKey(persisted != null ? persisted : keyDAO.create(key));
		}
		// Groups are matched by path, not by id; a group read from a file has no id of its own.
		ResourceGroup persisted = rgDAO.findByPath(group.getPath());
		if (persisted == null) {
			group.setVersion(FIRST_VERSION);
			return rgDAO.create(group);
		}
		// Copying the stored id and version makes the update target the existing row; any version
		// in the file is ignored.
		group.setId(persisted.getId());
		group.setVersion(persisted.getVersion());
		return rgDAO.update(group);
	}

	protected void deleteResourceGroup(String resourceGroupPath, IPersistenceContext context) {
		ResourceGroupDAI rgDAO = createResourceGroupDAO(context);
		ResourceGroup group = rgDAO.findByPath(resourceGroupPath);
		// Deleting a path that is not in the index does nothing.
		if (group != null) {
			rgDAO.delete(group.getKey());
		}
	}

	protected List<ProtectionKey> getAllProtectionKeys(IPersistenceContext context) {
		return createProtectionKeyDAO(context).findAll();
	}

	private ResourceGroupDAI createResourceGroupDAO(IPersistenceContext context){
		// Resource groups have their own factory method, which returns the ResourceGroupDAI with
		// path, name and template queries.
		return daFactory.getResourceGroupDAO(context);
	}

	private ProtectionKeyDAI createProtectionKeyDAO(IPersistenceContext context){
		Class<ProtectionKey> entityClass = com.sysavio.watchpoint.studio.dto.ProtectionKey.class;
		// Protection keys come from the generic factory method keyed by entity class, so the
		// result has to be cast to ProtectionKeyDAI.
		DataAccessInterface<?, ?> dao = daFactory.createDataAccessObject(entityClass, context);
		return (ProtectionKeyDAI) dao;
	}
}
