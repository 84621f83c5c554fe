/*
 * Carries one service's partner associations as a BaseForm, split into distribution and source
 * partners. For each kind it holds two option lists, associated and unassociated, together with
 * the ids the user highlighted in each list, so a page can move entries between them. The
 * submitted id arrays and the Partner entity sets are kept separately from those display lists.
 * The string arrays and option lists start empty while the entity sets start null.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.service;

import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.web.util.HTMLOption;
import com.sysavio.workflow.web.formbeans.BaseForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ServicePartnersListForm extends BaseForm {
	private static final long serialVersionUID = 5502525388670890976L;
	
	private String id = null;
	private String name = null;
	/**
	 * Id arrays start empty rather than null, so loops over them run zero times when no ids were
	 * submitted.
	 */
	private String [] distributionPartnerIds = new String[0];

	/**
	 * The four option lists pair up per partner kind: associated and unassociated distribution
	 * partners, then associated and unassociated source partners.
	 */
	private List<HTMLOption> unassociatedDistPartners = new ArrayList<HTMLOption>();
	private List<HTMLOption> associatedDistPartners = new ArrayList<HTMLOption>();
	private List<HTMLOption> unassociatedSourcePartners = new ArrayList<HTMLOption>();
	private List<HTMLOption> associatedSourcePartners = new ArrayList<HTMLOption>();
	/**
	 * Each array holds the ids highlighted in the matching option list above, one array per list.
	 */
	private String [] selectedAssociatedDistPartners = new String[0];
	private String [] selectedAssociatedSourcePartners = new String[0];
	private String [] selectedUnassociatedDistPartners = new String[0];
	private String [] selectedUnassociatedSourcePartners = new String[0];
	private String [] sourcePartnerIds = new String[0];
	/**
	 * These sets start null, unlike the arrays and lists, so a caller reading them before
	 * setDistributionPartners or setSourcePartners gets null.
	 */
	private Set<Partner> distributionPartners = null;
	private Set<Partner> sourcePartners = null;
	private String contextId = null;
	private String entityType;
	private String spec;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getContextId() {
		return contextId;
	}

	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	public String [] getDistributionPartnerIds() {
		return distributionPartnerIds;
	}

	public void setDistributionPartnerIds(String [] distributionPartnerIds) {
		this.distributionPartnerIds = distributionPartnerIds;
	}

	public Set<Partner> getDistributionPartners() {
		return distributionPartners;
	}

	/**
	 * Stores the given set itself as the distribution partners.
	 */
	public void setDistributionPartners(Set<Partner> partners) {
		this.distributionPartners = partners;
	}

	public Set<Partner> getSourcePartners() {
		return sourcePartners;
	}

	/**
	 * Stores the given set itself as the source partners.
	 */
	public void setSourcePartners(Set<Partner> sourcePartners) {
		this.sourcePartners = sourcePartners;
	}

	public String [] getSourcePartnerIds() {
		return sourcePartnerIds;
	}

	public void setSourcePartnerIds(String [] sourcePartnerIds) {
		this.sourcePartnerIds = sourcePartnerIds;
	}
	
	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public List<HTMLOption> getUnassociatedDistPartners() {
		return unassociatedDistPartners;
	}

	/**
	 * Replaces the whole list; passing null leaves the getter returning null instead of the
	 * initial empty list.
	 */
	public void setUnassociatedDistPartners(
			List<HTMLOption> unassociatedDistPartners) {
		this.unassociatedDistPartners = unassociatedDistPartners;
	}

	public List<HTMLOption> getAssociatedDistPartners() {
		return associatedDistPartners;
	}

	public void setAssociatedDistPartners(List<HTMLOption> associatedDistPartners) {
		this.associatedDistPartners = associatedDistPartners;
	}

	public String [] getSelectedAssociatedDistPartners() {
		return selectedAssociatedDistPartners;
	}

	/**
	 * Replaces the default empty array with the submitted ids.
	 */
	public void setSelectedAssociatedDistPartners(String [] selectedAssociatedDistPartners) {
		this.selectedAssociatedDistPartners = selectedAssociatedDistPartners;
	}

	public String [] getSelectedUnassociatedDistPartners() {
		return selectedUnassociatedDistPartners;
	}

	public void setSelectedUnassociatedDistPartners(
			String [] selectedUnassociatedDistPartners) {
		this.selectedUnassociatedDistPartners = selectedUnassociatedDistPartners;
	}

	public List<HTMLOption> getUnassociatedSourcePartners() {
		return unassociatedSourcePartners;
	}

	/**
	 * As with the distribution lists, this swaps the whole list rather than adding to it.
	 */
	public void setUnassociatedSourcePartners(
			List<HTMLOption> unassociatedSourcePartners) {
		this.unassociatedSourcePartners = unassociatedSourcePartners;
	}

	public List<HTMLOption> getAssociatedSourcePartners() {
		return associatedSourcePartners;
	}

	public void setAssociatedSourcePartners(List<HTMLOption> associatedSourcePartners) {
		this.associatedSourcePartners = associatedSourcePartners;
	}

	public String [] getSelectedAssociatedSourcePartners() {
		return selectedAssociatedSourcePartners;
	}

	/**
	 * A null argument here replaces the default empty array with null.
	 */
	public void setSelectedAssociatedSourcePartners(String [] selectedAssociatedSourcePartners) {
		this.selectedAssociatedSourcePartners = selectedAssociatedSourcePartners;
	}

	public String [] getSelectedUnassociatedSourcePartners() {
		return selectedUnassociatedSourcePartners;
	}

	/**
	 * Holds the ids picked from the unassociated source list; like the other selection arrays it
	 * starts empty.
	 */
	public void setSelectedUnassociatedSourcePartners(
			String [] selectedUnassociatedSourcePartners) {
		this.selectedUnassociatedSourcePartners = selectedUnassociatedSourcePartners;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}
}
