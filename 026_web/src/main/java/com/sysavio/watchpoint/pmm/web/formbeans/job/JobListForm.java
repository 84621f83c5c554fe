/*
 * Struts form for the job-list screen. It carries the request inputs: the context id, the checked
 * job ids and the schedule-only filter. getJobs fills it with the output: the entity type and name
 * of the context, the built JobForm list and its count. The constructor binds the form to a table
 * definition read from the shared table configuration file, and getActionPath delegates to that
 * table.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.job;

import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.web.formbeans.BaseForm;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.table.TableConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;

public class JobListForm extends BaseForm{

	private static final long serialVersionUID = -7996958089327875838L;
	
	/**
	 * Key of this list's table definition inside the file returned by PMMTableConfigHelper.
	 */
	private final static String TABLE_ID = "JobListTable";
	
	private String contextId = null;
	private String id = null;
	private String name = null;
	/**
	 * Starts as an empty array, so deleteJobs loops zero times when no checkbox was submitted.
	 */
	private String[] jobIds = new String[0];
	private String entityType;
	/**
	 * getJobs replaces this with a new list on each call.
	 */
	private Collection<JobForm> jobList = new ArrayList<JobForm>();
	private Table table = null;
	/**
	 * Set by getJobs to the number of jobs kept after filtering, which equals the size of jobList.
	 */
	private int totalRecords;
	private String spec;
	private boolean includeScheduleOnlyJobs = true;
	private String anchor;

	
	/**
	 * The table is resolved once here, when the form is created, not on each request.
	 */
	public JobListForm() {
        //Table config
        setTable(TABLE_ID, PMMTableConfigHelper.getTableConfigFile());
    }
	
    
     public String getContextId() {
		return contextId;
	}

	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	public String[] getJobIds() {
		return jobIds;
	}

	public void setJobIds(String[] jobIds) {
		this.jobIds = jobIds;
	}

	public Collection<JobForm> getJobList() {
		return jobList;
	}

	public void setJobList(Collection<JobForm> jobList) {
		this.jobList = jobList;
	}

	public Table getTable() {
    	return table;
    }
	
	/**
	 * Protected so subclasses can bind a different table id or configuration file; TableConfig may
	 * return null, which getActionPath tolerates.
	 */
	protected void setTable(String tableId, File configFile) {
    	table = TableConfig.getInstance().getTable(tableId, configFile);
    }

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}
	
	
	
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
	

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	/**
     * Retrieve the action path of the table.
     */
    public String getActionPath() {
        // Returns null when no table definition was found for TABLE_ID.
        if (getTable() != null) {
            return getTable().getActionPath();
        }
        return null;
    }
	
	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}


	public boolean isIncludeScheduleOnlyJobs() {
		return includeScheduleOnlyJobs;
	}


	public void setIncludeScheduleOnlyJobs(boolean includeScheduleOnlyJobs) {
		this.includeScheduleOnlyJobs = includeScheduleOnlyJobs;
	}


	public String getAnchor() {
		return anchor;
	}


	/**
	 * Encodes the same way as JobForm.setAnchor, so getAnchor returns the URL-encoded string.
	 */
	public void setAnchor(String anchor) {
		try{
			this.anchor = URLEncoder.encode(anchor,"UTF-8");	
		}catch (UnsupportedEncodingException e) {
		}
	}
}
