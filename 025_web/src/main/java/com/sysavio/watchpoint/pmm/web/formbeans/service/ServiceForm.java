/*
 * Carries one service's fields between the web layer and its views, together with the partners it
 * is linked to and its container properties. The partner sets are held as entities. The
 * getSourcePartner and getDistributionPartner getters flatten the source and distribution sets
 * into comma-separated name strings for display. Container properties arrive as parallel name and
 * value arrays, while the stored properties are held as a list of ContainerPropertyForm objects.
 * Apart from those two name getters, every method only reads or writes one field, so the only
 * required order is that the partner sets are assigned before they are read as names.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.service;

import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.web.formbeans.ContainerPropertyForm;
import com.sysavio.workflow.web.formbeans.BaseForm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Service form meant to be displayed under a partner context.
 */
public class ServiceForm extends BaseForm {
	private static final long serialVersionUID = 1L;
	private String id = null;
	private String description = null;
	private String name = null;
	private String lookupKey = null;
	/**
	 * Primitive, so it reads as 0 until a context id is set.
	 */
	private long contextId;
	/**
	 * Starts as an empty array so a form with nothing selected yields zero ids rather than null.
	 */
	private String[] selectedServices = new String[0];
	/**
	 * The three partner sets start null; getSourcePartner and getDistributionPartner call
	 * iterator() on their sets directly, so those sets must be assigned before the name getters
	 * are used.
	 */
	private Set<Partner> partners;
	private Set<Partner> sourcePartners;
	private Set<Partner> distributionPartners;
	/**
	 * Container properties: the names and values posted as parallel arrays, the stored properties
	 * shown, and the names already in use.
	 */
	private String[] propertyName = new String[0];
	private String[] value = new String[0];
	private List<ContainerPropertyForm> properties = new ArrayList<ContainerPropertyForm>();
	private String existingPropertyNames;
	private String spec;
	
	public Set<Partner> getSourcePartners() {
		return sourcePartners;
	}
	public void setSourcePartners(Set<Partner> sourcePartners) {
		this.sourcePartners = sourcePartners;
	}
	public Set<Partner> getDistributionPartners() {
		return distributionPartners;
	}
	public void setDistributionPartners(Set<Partner> distributionPartners) {
		this.distributionPartners = distributionPartners;
	}
	public Set<Partner> getPartners() {
		return partners;
	}
	public void setPartners(Set<Partner> partners) {
		this.partners = partners;
	}
	public long getContextId() {
		return contextId;
	}
	public void setContextId(long contextId) {
		this.contextId = contextId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String[] getSelectedServices() {
		return selectedServices;
	}
	public void setSelectedServices(String[] selectedServices) {
		this.selectedServices = selectedServices;
	}
	
	public String getSourcePartner()
	{
		String sourcePartnerNames = "";
		Set<Partner> collection = this.sourcePartners;
		
		// Appends each name and adds ", " only when another element follows, so names A, B and C
		// give "A, B, C" with no trailing separator, an empty set gives "", and the order is the
		// set's iteration order.
		Iterator<Partner> sourcePartnerIter = collection.iterator();
		
		while (sourcePartnerIter.hasNext()){
			sourcePartnerNames += sourcePartnerIter.next().getName();
			if (sourcePartnerIter.hasNext()){
				sourcePartnerNames += ", ";
			}
		}
		
		return sourcePartnerNames;
	}
	
	public String getDistributionPartner()
	{
		String distributionPartnerNames = "";
		Set<Partner> collection = this.distributionPartners;
		
		// Same joining as getSourcePartner, applied to the distribution partners.
		Iterator<Partner> sourcePartnerIter = collection.iterator();
		
		while (sourcePartnerIter.hasNext()){
			distributionPartnerNames += sourcePartnerIter.next().getName();
			if (sourcePartnerIter.hasNext()){
				distributionPartnerNames += ", ";
			}
		}
		
		return distributionPartnerNames;
	}
	
	public String getLookupKey()
	{
		return this.lookupKey;
	}
	public void setLookupKey(String lookupKey)
	{
		this.lookupKey = lookupKey;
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
