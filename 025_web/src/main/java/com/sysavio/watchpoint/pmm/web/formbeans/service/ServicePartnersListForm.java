package com.sysavio.watchpoint.pmm.web.formbeans.service;

import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.web.util.HTMLOption;
import com.sysavio.workflow.web.formbeans.BaseForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Form used to associate partners to a service. See {@link #getEntityType()}
 */
public class ServicePartnersListForm extends BaseForm {
	
	private static final long serialVersionUID = 5502525388670890976L;
	private String id = null;
	private String name = null;
	
	// Lookups used to populate combo boxes in the web user interface.
	private String[] distributionPartnerIds = new String[0];
	/**
	 * The four option lists start empty so the combo boxes can render before any lookup fills
	 * them. A setter given null replaces that default.
	 */
	private List<HTMLOption> unassociatedDistPartners = new ArrayList<HTMLOption>();
	private List<HTMLOption> associatedDistPartners = new ArrayList<HTMLOption>();
	private List<HTMLOption> unassociatedSourcePartners = new ArrayList<HTMLOption>();
	private List<HTMLOption> associatedSourcePartners = new ArrayList<HTMLOption>();

	// Selected partners used in the user interface.
	private String[] selectedAssociatedDistPartners = new String[0];
	/**
	 * All selection arrays default to zero-length, so a form whose setter is never called yields
	 * an empty selection rather than null.
	 */
	private String[] selectedAssociatedSourcePartners = new String[0];
	private String [] selectedUnassociatedDistPartners = new String[0];
	private String [] selectedUnassociatedSourcePartners = new String[0];
	
	// Arrays of partner IDs.
	private String[] sourcePartnerIds = new String[0];
	
	// Sets of full partner entities associated with the service.
	private Set<Partner> distributionPartners = null; 
	/**
	 * Unlike the arrays and option lists, both partner sets start null. Callers must check for
	 * null before iterating them.
	 */
	private Set<Partner> sourcePartners = null; 
	
	// The current context id stored in the web user's session.
	private String contextId = null;
	
	/*
	 * Indicates the type of an operation that this form was submitted for. 
	 */
	private String entityType;
	
	
	/**
	 * Gets the service name.
	 * @return String The service name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the service name.
	 * @param name The service name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the service id.
	 * @return String The service id.
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Sets the service id.
	 * @param id The service id.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Gets the partner context id. This is the partner ID currently stored in the web user's session.
	 * @return String The partner id.
	 */
	public String getContextId() {
		return contextId;
	}

	/**
	 * Sets the partner context id to be current.
	 * @param contextId The partner id.
	 */
	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	/**
	 * Gets the distribution partner ids.
	 * @return String[] The array of distribution partner ids.
	 */
	public String[] getDistributionPartnerIds() {
		// Returns the internal array itself, so changes the caller makes to its elements show
		// through in this form.
		return distributionPartnerIds;
	}

	/**
	 * Sets the distribution partner ids.
	 * @param distributionPartnerIds The array of distribution partner ids.
	 */
	public void setDistributionPartnerIds(String[] distributionPartnerIds) {
		// Stores the caller's array reference without copying it. Passing null replaces the
		// zero-length default.
		this.distributionPartnerIds = distributionPartnerIds;
	}
	
	/**
	 * Gets the set of associated distribution partners.
	 * @return Set<Partner> The current set of associated distribution partners.
	 */
	public Set<Partner> getDistributionPartners() {
		// Null until setDistributionPartners is called.
		return distributionPartners;
	}

	/**
	 * Sets the set of associated distribution partners.
	 * @param distributionPartners The current set of associated distribution partners.
	 */
	public void setDistributionPartners(Set<Partner> distributionPartners) {
		this.distributionPartners = distributionPartners;
	}

	/**
	 * Gets the set of associated source partners.
	 * @return Set<Partner> The current set of associated source partners.
	 */
	public Set<Partner> getSourcePartners() {
		// Null until setSourcePartners is called.
		return sourcePartners;
	}

	/**
	 * Sets the set of associated source partners.
	 * @param sourcePartners The current set of associated source partners.
	 */
	public void setSourcePartners(Set<Partner> sourcePartners) {
		this.sourcePartners = sourcePartners;
	}
	
	/**
	 * Gets the source partner ids.
	 * @return String[] The array of source partner ids.
	 */
	public String[] getSourcePartnerIds() {
		// Returns the internal array, not a copy.
		return sourcePartnerIds;
	}

	/**
	 * Sets the source partner ids.
	 * @param sourcePartnerIds The array of source partner ids.
	 */
	public void setSourcePartnerIds(String[] sourcePartnerIds) {
		// Stores the caller's array reference. Passing null replaces the zero-length default.
		this.sourcePartnerIds = sourcePartnerIds;
	}

	/**
	 * Gets the type of an entity that was submitted by this form.
	 * @return String The entity type.
	 */
	public String getEntityType() {
		return entityType;
	}

	/**
	 * Sets the type of an entity that was submitted by this form.
	 * @param entityType The entity type.
	 */
	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	/**
	 * Getter for the unassociated distribution partners (not currently associated with)
	 */
	public List<HTMLOption> getUnassociatedDistPartners() {
		return unassociatedDistPartners;
	}

	/**
	 * Setter for the unassociated distribution partners (not currently associated with)
	 */
	public void setUnassociatedDistPartners(List<HTMLOption> unassociatedDistPartners) {
		// Replaces the list wholesale, so the previous options are dropped rather than merged.
		this.unassociatedDistPartners = unassociatedDistPartners;
	}

	/**
	 * Getter for associated distribution partners
	 */
	public List<HTMLOption> getAssociatedDistPartners() {
		return associatedDistPartners;
	}

	/**
	 * Setter for associated distribution partners
	 */
	public void setAssociatedDistPartners(List<HTMLOption> associatedDistPartners) {
		this.associatedDistPartners = associatedDistPartners;
	}

	/**
	 * Getter for selected associated distribution partners
	 */
	public String[] getSelectedAssociatedDistPartners() {
		return selectedAssociatedDistPartners;
	}

	/**
	 * Setter for selected associated distribution partners
	 */
	public void setSelectedAssociatedDistPartners(
			String[] selectedAssociatedDistPartners) {
		// Keeps the caller's array reference. The same applies to the other selection setters
		// below.
		this.selectedAssociatedDistPartners = selectedAssociatedDistPartners;
	}

	/**
	 * Getter for selected unassociated distribution partners
	 */
	public String[] getSelectedUnassociatedDistPartners() {
		return selectedUnassociatedDistPartners;
	}

	/**
	 * Setter for selected unassociated distribution partners
	 */
	public void setSelectedUnassociatedDistPartners(
			String[] selectedUnassociatedDistPartners) {
		this.selectedUnassociatedDistPartners = selectedUnassociatedDistPartners;
	}
	/**
	 * Getter for unassociated source partners
	 */
	public List<HTMLOption> getUnassociatedSourcePartners() {
		return unassociatedSourcePartners;
	}
	/**
	 * Setter for unassociated source partners
	 */
	public void setUnassociatedSourcePartners(
			List<HTMLOption> unassociatedSourcePartners) {
		this.unassociatedSourcePartners = unassociatedSourcePartners;
	}
	/**
	 * Getter for associated source partners
	 */
	public List<HTMLOption> getAssociatedSourcePartners() {
		return associatedSourcePartners;
	}
	/**
	 * Setter for associated source partners
	 */
	public void setAssociatedSourcePartners(
			List<HTMLOption> associatedSourcePartners) {
		this.associatedSourcePartners = associatedSourcePartners;
	}
	/**
	 * Getter for selected associated source partners
	 */
	public String[] getSelectedAssociatedSourcePartners() {
		return selectedAssociatedSourcePartners;
	}
	/**
	 * Setter for selected associated source partners
	 */
	public void setSelectedAssociatedSourcePartners(
			String[] selectedAssociatedSourcePartners) {
		this.selectedAssociatedSourcePartners = selectedAssociatedSourcePartners;
	}
	/**
	 * Getter for selected unassociated source partners
	 */
	public String[] getSelectedUnassociatedSourcePartners() {
		return selectedUnassociatedSourcePartners;
	}
	/**
	 * Setter for selected unassociated source partners
	 */
	public void setSelectedUnassociatedSourcePartners(
			String[] selectedUnassociatedSourcePartners) {
		this.selectedUnassociatedSourcePartners = selectedUnassociatedSourcePartners;
	}
}
