package com.sysavio.watchpoint.pmm.web.formbeans.partner;

import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.web.formbeans.PaginationAndSortingForm;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.table.TableConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Form bean for the partner list page; the table configuration for its view is looked up in the
 * constructor.
 */
public class PartnerListForm extends PaginationAndSortingForm {
	private static final long serialVersionUID = -7996958089327875838L;
	private static final String TABLE_ID = "PartnerListTable";
	
	private String contextId = null;
	/**
	 * Starts as a zero-length array so a form whose setter is never called can be iterated without
	 * a null check.
	 */
	private String[] selectedPartners = new String[0];
	private Collection<PartnerForm> partnerList = new ArrayList<PartnerForm>();
	private Table table = null;
	
	/**
	 * Every instance loads the "PartnerListTable" configuration from the PMM table config file at
	 * construction, so getTable reflects that lookup from the start.
	 */
	public PartnerListForm() {
		super();
		
		setTable(TABLE_ID, PMMTableConfigHelper.getTableConfigFile());
	}
	
	
	public Collection<PartnerForm> getPartnerList() {
		return partnerList;
	}
	public void setPartnerList(Collection<PartnerForm> partnerList) {
		this.partnerList = partnerList;
	}
	public String getContextId() {
		return contextId;
	}
	public void setContextId(String id) {
		this.contextId = id;
	}
	public String[] getSelectedPartners() {
		return selectedPartners;
	}
	public void setSelectedPartners(String[] selectedPartners) {
		this.selectedPartners = selectedPartners;
	}
	
	/*
	 * @see com.sysavio.workflow.web.formbeans.PaginationAndSortingForm#getTable()
	 */
	@Override
	public Table getTable() {
		return table;
	}
	
	/**
	 * Sets the {@link Table} object that will hold configuration information (columns) about the table being used 
	 * in the view that this form bean will be associated with. 
	 * @param tableId The id of the table being used in the view that a child of this form bean will be associated with.
	 * @param configFile The PMM table config file from the lookup helper.
	 */
	protected void setTable(String tableId, File configFile) {
		// Replaces whatever table the constructor loaded. Subclasses can call this with a
		// different table id.
		this.table = TableConfig.getInstance().getTable(tableId, configFile);
	}
}
