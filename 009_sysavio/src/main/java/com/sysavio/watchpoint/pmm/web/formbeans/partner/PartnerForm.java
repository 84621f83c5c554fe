/*
 * Struts form for a partner's create, edit and list pages, built on BaseForm. Single values such
 * as name, type, contact and notes come straight from request parameters. Container properties
 * arrive in two ways: submitted as the parallel propertyName and value arrays, or shown as the
 * properties list of ContainerPropertyForm. Array and list fields start empty, so a page that
 * submits none of them still reads empty values rather than null.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.partner;

import com.sysavio.watchpoint.pmm.web.formbeans.ContainerPropertyForm;
import com.sysavio.workflow.web.formbeans.BaseForm;
import java.util.ArrayList;
import java.util.List;

/**
 * A partner as the partner pages show and submit it: its name, type, contact, default pitch frequency,
 * notes and container properties (names and values as parallel arrays), and the partners selected in a list.
 */
public class PartnerForm extends BaseForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as the submitted string; the context id, by contrast, is a Long.
	 */
	private String id;
	private String name;
	private String typeId;
	private String typeName;
	private String providerId;
	/**
	 * A Long, so null can stand for a partner without a stored contact.
	 */
	private Long contactId;
	private String email;
	private String firstName;
	private String lastName;
	private Long contextId;
	private String lookupKey;
	private String notes;
	/**
	 * The default pitch frequency is split over three fields: a numeric id plus day and week
	 * values kept as strings, unparsed here.
	 */
	private Long defPitchFreqId;
	private String defaultPitchFreqDayId;
	private String defaultPitchFreqWeeks;
	/**
	 * The three flags are plain booleans, false until set, and are read through get-style
	 * accessors.
	 */
	private boolean emailNotify;
	private boolean successNotify;
	private boolean tenant;
	/**
	 * Ids of the partners checked in a list, empty when none is checked.
	 */
	private String[] selectedPartners = new String[0];
	/**
	 * The name at index i pairs with value[i]; this class does not check that both arrays have the
	 * same length.
	 */
	private String[] propertyName = new String[0];
	private String[] value = new String[0];
	/**
	 * The stored properties as the page shows them, each possibly with its own id and context id.
	 */
	private List<ContainerPropertyForm> properties = new ArrayList<ContainerPropertyForm>();
	/**
	 * One string rather than an array; its format is decided by the page and action that use it.
	 */
	private String existingPropertyNames;
	private String spec;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public Long getContactId() {
		return contactId;
	}

	public void setContactId(Long contactId) {
		this.contactId = contactId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public Long getContextId() {
		return contextId;
	}

	public void setContextId(Long contextId) {
		this.contextId = contextId;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Long getDefPitchFreqId() {
		return defPitchFreqId;
	}

	public void setDefPitchFreqId(Long defPitchFreqId) {
		this.defPitchFreqId = defPitchFreqId;
	}

	public String getDefaultPitchFreqDayId() {
		return defaultPitchFreqDayId;
	}

	public void setDefaultPitchFreqDayId(String defaultPitchFreqDayId) {
		this.defaultPitchFreqDayId = defaultPitchFreqDayId;
	}

	public String getDefaultPitchFreqWeeks() {
		return defaultPitchFreqWeeks;
	}

	public void setDefaultPitchFreqWeeks(String defaultPitchFreqWeeks) {
		this.defaultPitchFreqWeeks = defaultPitchFreqWeeks;
	}

	/**
	 * Named getEmailNotify rather than isEmailNotify; both forms give the bean property name
	 * emailNotify.
	 */
	public boolean getEmailNotify() {
		return emailNotify;
	}

	public void setEmailNotify(boolean emailNotify) {
		this.emailNotify = emailNotify;
	}

	public boolean getSuccessNotify() {
		return successNotify;
	}

	public void setSuccessNotify(boolean successNotify) {
		this.successNotify = successNotify;
	}

	public boolean getTenant() {
		return tenant;
	}

	public void setTenant(boolean tenant) {
		this.tenant = tenant;
	}

	public String[] getSelectedPartners() {
		return selectedPartners;
	}

	public void setSelectedPartners(String[] selectedPartners) {
		this.selectedPartners = selectedPartners;
	}

	public String[] getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String[] propertyName) {
		this.propertyName = propertyName;
	}

	public String[] getValue() {
		return value;
	}

	public void setValue(String[] value) {
		this.value = value;
	}

	public List<ContainerPropertyForm> getProperties() {
		return properties;
	}

	public void setProperties(List<ContainerPropertyForm> properties) {
		this.properties = properties;
	}

	public String getExistingPropertyNames() {
		return existingPropertyNames;
	}

	public void setExistingPropertyNames(String existingPropertyNames) {
		this.existingPropertyNames = existingPropertyNames;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}
}
