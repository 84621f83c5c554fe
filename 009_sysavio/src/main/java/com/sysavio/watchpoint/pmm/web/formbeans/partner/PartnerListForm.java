/*
 * Backs a paginated, sortable list of partners, holding the partner rows, the ids the user ticked
 * and a Table definition that the constructor resolves by a fixed table id from the configuration
 * file given by PMMTableConfigHelper.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.partner;

import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.web.formbeans.PaginationAndSortingForm;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.table.TableConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class PartnerListForm extends PaginationAndSortingForm{

    private static final long serialVersionUID = -7996958089327875838L;
    private static final String TABLE_ID = "PartnerListTable";
	
	private String contextId = null;
	/**
	 * Starts as an empty array and an empty list so callers can iterate before any binding occurs.
	 */
	private String[] selectedPartners = new String[0];
	private Collection<PartnerForm>partnerList = new ArrayList<PartnerForm>();
	private Table table = null;
	private String spec;
			
	public Collection<PartnerForm> getPartnerList() {
		return partnerList;
	}

	public void setPartnerList(Collection<PartnerForm> partnerList) {
		this.partnerList = partnerList;
	}

	/**
	 * Each new instance looks the table up through TableConfig.getInstance() at construction time.
	 */
	public PartnerListForm() {
		super();
		setTable(TABLE_ID, PMMTableConfigHelper.getTableConfigFile());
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
		
	/**
	 * Returns the table captured in the constructor, or whatever a later setTable call stored.
	 */
	@Override	
	public Table getTable() {
        return this.table;
    }
	
	/**
	 * Replaces the held table with the one TableConfig returns for this id and file.
	 */
	protected void setTable(String tableId, File configFile) {       
	    this.table = TableConfig.getInstance().getTable(tableId, configFile);
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

}
