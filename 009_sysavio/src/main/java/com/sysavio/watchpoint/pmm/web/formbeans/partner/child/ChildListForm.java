/*
 * Backs a paginated, sortable listing of child partners. On construction it binds the partner list
 * table definition, read through the table-config singleton from the configured file. The rows are
 * kept as a collection of partner forms whose size is reported as the record count. The form also
 * holds the user's selected partner values, a context id, a name filter and descriptive strings.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.partner.child;

import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerForm;
import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.web.formbeans.PaginationAndSortingForm;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.table.TableConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Form bean for the child partner listing
 *
 */
public class ChildListForm extends PaginationAndSortingForm {
	
	private static final long serialVersionUID = -53805544288460000L;
	private static final String TABLE_ID = "PartnerListTable";
	
	private String contextId = null;
	private Table table = null;
	private int totalRecords = 0;
	private String partnerNameFilter = "";
    /**
     * Stored as the text "false" rather than a boolean, so any check must compare against the
     * string.
     */
    private String self = "false";
	/**
	 * Starts as an empty array rather than null, so code that reads the selection before any
	 * submission sees zero entries.
	 */
	private String[] selectedPartners = {};
	/**
	 * Must stay non-null, because getTotalRecords calls size on it; passing null to setChildList
	 * makes that call throw.
	 */
	private Collection<PartnerForm> childList = new ArrayList<PartnerForm>();
	private String spec;
	private String name = null;
	private String typeName;

	public ChildListForm() {
		super();
		setTable(TABLE_ID, PMMTableConfigHelper.getTableConfigFile());
	}

	@Override
	public Table getTable() {
		return table;
	}

	/**
	 * Protected so a subclass can rebind the form to another table id or config file after
	 * construction.
	 */
	protected void setTable(final String tableId, final File configFile) {
		table = TableConfig.getInstance().getTable(tableId, configFile);
	}

    public Collection<PartnerForm> getChildList() {
        return childList;
    }

    public void setChildList(Collection<PartnerForm> childList) {
        this.childList = childList;
    }

    @Override
    public int getTotalRecords() {
        // reports the size of the child list rather than the stored total
        return childList.size();
    }

    @Override
    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

	public String getContextId() {
		return contextId;
	}

	public void setContextId(final String id) {
		contextId = id;
	}

	public String[] getSelectedPartners() {
		return selectedPartners;
	}

	public void setSelectedPartners(final String[] selectedPartners) {
		this.selectedPartners = selectedPartners;
	}

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getPartnerNameFilter() {
        return partnerNameFilter;
    }

    public void setPartnerNameFilter(String partnerNameFilter) {
        this.partnerNameFilter = partnerNameFilter;
	}

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }
}
