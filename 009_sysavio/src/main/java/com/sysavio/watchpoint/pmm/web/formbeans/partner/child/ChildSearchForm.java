/*
 * Struts form for the child partner search: the context id and name identify the parent, the
 * filter narrows the candidates, childList holds the partners found and selectedPartners the ids
 * the user checked.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.partner.child;

import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerForm;
import com.sysavio.workflow.web.formbeans.BaseForm;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The search for partners to make children of a partner: the parent (context id, name), the name filter,
 * the partners found and those selected.
 */
public class ChildSearchForm extends BaseForm {

	private static final long serialVersionUID = 1L;

	/**
	 * A string here, whereas PartnerForm holds its context id as a Long.
	 */
	private String contextId;
	private String name;
	/**
	 * Starts empty, so a first visit reads "" and never null for the filter.
	 */
	private String partnerNameFilter = "";
	/**
	 * Empty until the user checks partners, so a submit with none checked reads no ids.
	 */
	private String[] selectedPartners = new String[0];
	/**
	 * Each element is a full PartnerForm, of which the results page can show any field.
	 */
	private Collection<PartnerForm> childList = new ArrayList<PartnerForm>();

	public String getContextId() {
		return contextId;
	}

	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPartnerNameFilter() {
		return partnerNameFilter;
	}

	public void setPartnerNameFilter(String partnerNameFilter) {
		this.partnerNameFilter = partnerNameFilter;
	}

	public String[] getSelectedPartners() {
		return selectedPartners;
	}

	public void setSelectedPartners(String[] selectedPartners) {
		this.selectedPartners = selectedPartners;
	}

	public Collection<PartnerForm> getChildList() {
		return childList;
	}

	public void setChildList(Collection<PartnerForm> childList) {
		this.childList = childList;
	}
}
