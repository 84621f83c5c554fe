/*
 * Struts form for the paged, sortable service list and for a partner's services. The context id,
 * name and type name identify the partner, serviceList holds the rows shown and selectedServices
 * the ids checked. Its table definition is looked up from configuration, not set by callers.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.service;

import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.web.formbeans.PaginationAndSortingForm;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.table.TableConfig;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Form backing the paged, sortable service list, and the services of a partner.
 */
public class ServiceListForm extends PaginationAndSortingForm {

	private static final long serialVersionUID = 1L;

	private String contextId;
	private String name;
	private String typeName;
	/**
	 * Empty until services are checked, so a submit with none checked reads no ids.
	 */
	private String[] selectedServices = new String[0];
	/**
	 * Holds ServiceForm rows; setServiceList replaces the collection rather than adding to it.
	 */
	private Collection<ServiceForm> serviceList = new ArrayList<ServiceForm>();

	/**
	 * Key of this list's definition in the table configuration file.
	 */
	private static final String TABLE_ID = "ServiceListTable";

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

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String[] getSelectedServices() {
		return selectedServices;
	}

	public void setSelectedServices(String[] selectedServices) {
		this.selectedServices = selectedServices;
	}

	public Collection<ServiceForm> getServiceList() {
		return serviceList;
	}

	public void setServiceList(Collection<ServiceForm> serviceList) {
		this.serviceList = serviceList;
	}

	/**
	 * No setter backs this getter: every call asks the TableConfig singleton for the table under
	 * TABLE_ID in PMMTableConfigHelper's file.
	 */
	@Override
	public Table getTable() {
		return TableConfig.getInstance().getTable(TABLE_ID, PMMTableConfigHelper.getTableConfigFile());
	}
}
