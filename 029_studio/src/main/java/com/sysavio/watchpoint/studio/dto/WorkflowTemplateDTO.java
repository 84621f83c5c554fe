package com.sysavio.watchpoint.studio.dto;

import com.sysavio.watchpoint.studio.lock.ILock;
import com.sysavio.watchpoint.studio.lock.ILockable;

import java.util.HashSet;
import java.util.Set;

/**
 * Transfer object corresponding to the WorkflowTemplate entity.
 * 
 *
 */
public class WorkflowTemplateDTO implements IWatchPointDTO, ILockable, IVersionable, IPersistable {

	/**
	 * Serializable constant.
	 */
	private static final long serialVersionUID = 8573005139082888461L;
	private String path;
	private String projectName;
	private boolean hasErrors;
	private boolean hasWarnings;
	private Set<TemplateMessageDTO> messages = new HashSet<TemplateMessageDTO>();
	private Set<TemplateSubProcessDTO> subprocesses = new HashSet<TemplateSubProcessDTO>();
	private Set<TemplateManualTaskNodeDTO> manualTaskNodes = new HashSet<TemplateManualTaskNodeDTO>();

	/**
	 * System-generated unique id; -1 for a newly-created template.
	 */
	private long id = -1L;

	/**
	 * The unique name.
	 */
	private String name;
	
	/**
	 * The XML definition of the template.
	 */
	private String xml;

	/**
	 * The GPD associated with the template.
	 */
	private String gpd;
	
	/**
	 * The flag specifying if a workflow based on this template can be exported directly or only included in an export package.
	 */
	private boolean exportable;
	
	/**
	 * List of NodeDefinitions associated with the templates.
	 */
	private Set<NodeDefinitionDTO> nodeDefinitions;

	/**
	 * List of ResourceGroups associated with the templates.
	 */
	private Set<ResourceGroup> resourceGroups;

	/**
	 * List of template-level Protection Keys associated with the templates.
	 */
	private Set<ProtectionKey> protectionKeys = new HashSet<ProtectionKey>();

	
	/**
	 * The version.
	 */
	private int version;

	/**
	 * The flag shows if the object was modified since its creation.
	 */
	private boolean dirty;

	/**
	 * Lock object associated with the WorkflowTemplate / Entity.
	 */
	private ILock entityLock;

	/**
	 * Flag showing if this WorkflowTemplate is active or inactive.
	 */
	private boolean active = true;
	
	/**
	 * Getter for the primary key.
	 * 
	 * @see com.sysavio.watchpoint.studio.dto.IWatchPointDTO#getKey()
	 * 
	 * @return The primary key (of the {@link WorkflowTemplate} object).
	 */
	public Long getKey() {
		// The long id is auto-boxed, so a new template reports a key of -1 rather than null.
		return id;
	}
	
	// Getters and Setters
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getXml() {
		return xml;
	}
	public void setXml(String xml) {
		this.xml = xml;
	}
	public String getGpd() {
		return gpd;
	}
	public void setGpd(String gpd) {
		this.gpd = gpd;
	}
	public Set<NodeDefinitionDTO> getNodeDefinitions() {
		return nodeDefinitions;
	}
	public void setNodeDefinitions(Set<NodeDefinitionDTO> nodeDefinitions) {
		this.nodeDefinitions = nodeDefinitions;
	}
	public Set<ResourceGroup> getResourceGroups() {
		return resourceGroups;
	}
	public void setResourceGroups(Set<ResourceGroup> resourceGroups) {
		this.resourceGroups = resourceGroups;
	}
	public Set<ProtectionKey> getProtectionKeys() {
		return protectionKeys;
	}
	public void setProtectionKeys(Set<ProtectionKey> protectionKeys) {
		this.protectionKeys = protectionKeys;
	}
	public boolean isExportable() {
		return exportable;
	}
	public void setExportable(boolean canExport) {
		this.exportable = canExport;
	}
	public ILock getLock() {
		return entityLock;
	}
	public void setLock(ILock lockObject) {
		this.entityLock = lockObject;
	}	
	
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Hash Code override implementation.
	 * The hashcode depends on the Id of the WorkflowTemplate, unless it equals -1 (for a newly-created WorkflowTemplate); for a
	 * newly-created WorkflowTemplate, parent's (Object) hashcode is used.
	 * @return The Hashcode for this WorkflowTemplate.
	 */
	@Override
	public int hashCode() {
		// An unsaved template has no stable id yet, so identity hashing keeps two new instances
		// from colliding while they sit in a hash set.
		if(id == -1L) {
			return super.hashCode();
		}
		// The id is mixed before use; for example, id 10 gives 10 * 3 - 43 = -13. A template
		// hashed before its id is set changes hash once the id is assigned, so it must be re-added
		// to any hash set.
		return (new Long(id)).hashCode() * 3 - 43;
	}

	/**
	 * Equals override. The basis for this WorkflowTemplate's equality is decided based on its Id; for a newly-created
	 * WorkflowTemplate, parent's (Object) equals is used.
	 * 
	 * @param obj
	 *            The object to compare the current Workflow Template's id with.
	 * @return The result of the equality comparison.
	 */
	@Override
	public boolean equals(Object obj) {		
		if(!(obj instanceof WorkflowTemplateDTO)) return false;
		WorkflowTemplateDTO key = (WorkflowTemplateDTO) obj;
		// Two unsaved templates are equal only if they are the same instance; an unsaved template
		// and a saved one always differ, because -1 never matches a real id.
		if(id == -1L && key.id == -1L) {
			return super.equals(key);
		}
		// Once either side has an id, equality depends on the id alone, so two copies of the same
		// saved template are equal even if their name, xml or version differ.
		if(id == key.id) {
			return true;
		} 
		return false;
	}

	/**
	 * Clone implementation. Makes copies of the WorkflowTemplate itself, its high-level data and its lock, if any;
	 * the Node Definition and Protection Key sets are copied shallowly, the Resource Group set is shared.
	 * @return The clone of the current object.
	 */
	@Override
	public WorkflowTemplateDTO clone() {
		WorkflowTemplateDTO clone = null;
		try {
			// super.clone copies every field, so the name, xml, flags and version are copied and
			// the Resource Group set is shared with this object.
			clone = (WorkflowTemplateDTO) super.clone();
			if(this.getLock() != null) {
				// The lock is cloned so that changing the clone's lock does not affect the lock
				// held by this object.
				clone.setLock(this.getLock().clone());
			}
			if(nodeDefinitions != null) {
				// A new set lets elements be added to or removed from the clone's set without
				// touching this one, but the NodeDefinitionDTO elements themselves are still
				// shared.
				clone.nodeDefinitions = new HashSet<NodeDefinitionDTO>(nodeDefinitions);
			}
			if(protectionKeys != null) {
				clone.protectionKeys = new HashSet<ProtectionKey>(protectionKeys);
			}
		} catch (CloneNotSupportedException e) {
			// Should never get here since we support cloning.
		}
		// If cloning ever failed, this would return null, so callers depend on the class staying
		// Cloneable.
		return clone;
	}


	public String getPath()
	{
	    return path;
	}

	public void setPath(String path)
	{
	    this.path = path;
	}

	public String getProjectName()
	{
	    return projectName;
	}

	public void setProjectName(String projectName)
	{
	    this.projectName = projectName;
	}

	public boolean isHasErrors()
	{
	    return hasErrors;
	}

	public void setHasErrors(boolean hasErrors)
	{
	    this.hasErrors = hasErrors;
	}

	public boolean isHasWarnings()
	{
	    return hasWarnings;
	}

	public void setHasWarnings(boolean hasWarnings)
	{
	    this.hasWarnings = hasWarnings;
	}

	public Set<TemplateMessageDTO> getMessages()
	{
	    return messages;
	}

	public void setMessages(Set<TemplateMessageDTO> messages)
	{
	    this.messages = messages;
	}

	public Set<TemplateSubProcessDTO> getSubprocesses()
	{
	    return subprocesses;
	}

	public void setSubprocesses(Set<TemplateSubProcessDTO> subprocesses)
	{
	    this.subprocesses = subprocesses;
	}

	public Set<TemplateManualTaskNodeDTO> getManualTaskNodes()
	{
	    return manualTaskNodes;
	}

	public void setManualTaskNodes(Set<TemplateManualTaskNodeDTO> manualTaskNodes)
	{
	    this.manualTaskNodes = manualTaskNodes;
	}
}
