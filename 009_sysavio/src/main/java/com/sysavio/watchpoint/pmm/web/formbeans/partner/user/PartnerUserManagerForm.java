/*
 * Struts form used at two levels. As the page form, it holds the partner (context id, name, type,
 * spec), the user name filter and the checked users. As a row, it fills the per-user fields, and
 * userList collects such rows. Paging and sorting come from PaginationAndSortingForm.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.partner.user;

import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.web.formbeans.PaginationAndSortingForm;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.table.TableConfig;
import java.util.ArrayList;
import java.util.List;

/**
 * The users of a partner, and the search for users to add: a row of the lists is a user
 * (name, roles, whether the association is inherited from a parent partner).
 */
public class PartnerUserManagerForm extends PaginationAndSortingForm {

	private static final long serialVersionUID = 1L;

	private String contextId;
	private String name;
	private String typeName;
	private String spec;
	private String userNameFilter;
	private String[] selectedUsers = new String[0];
	private String id;
	private String userName;
	/**
	 * A Boolean, so null can stand for a row whose inheritance was not set, unlike the primitive
	 * active flag.
	 */
	private Boolean inherited;
	private boolean active;
	private String firstName;
	private String lastName;
	/**
	 * One string for all of the user's roles, not a list.
	 */
	private String roles;
	/**
	 * Rows are instances of this same class, each using the per-user fields.
	 */
	private List<PartnerUserManagerForm> userList = new ArrayList<PartnerUserManagerForm>();
	/**
	 * Set by the caller; getTable returns null until setTable is called.
	 */
	private Table table;

	/**
	 * Key of the search table's definition in the table configuration file.
	 */
	private static final String SEARCH_TABLE_ID = "PartnerUserSearchTable";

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

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getUserNameFilter() {
		return userNameFilter;
	}

	public void setUserNameFilter(String userNameFilter) {
		this.userNameFilter = userNameFilter;
	}

	public String[] getSelectedUsers() {
		return selectedUsers;
	}

	public void setSelectedUsers(String[] selectedUsers) {
		this.selectedUsers = selectedUsers;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Boolean getInherited() {
		return inherited;
	}

	public void setInherited(Boolean inherited) {
		this.inherited = inherited;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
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

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public List<PartnerUserManagerForm> getUserList() {
		return userList;
	}

	public void setUserList(List<PartnerUserManagerForm> userList) {
		this.userList = userList;
	}

	/**
	 * Overrides the base form's table to return whatever the caller stored, not a table looked up
	 * from configuration.
	 */
	@Override
	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	/** @return the table of the user search page */
	public Table getUserSearchTable() {
		// Looks the table up from the TableConfig singleton and PMMTableConfigHelper's file on
		// every call and does not store it in the table field.
		return TableConfig.getInstance().getTable(SEARCH_TABLE_ID, PMMTableConfigHelper.getTableConfigFile());
	}
}
