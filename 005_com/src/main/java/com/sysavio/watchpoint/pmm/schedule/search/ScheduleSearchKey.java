/*
 * Maps each schedule search criterion to a field name; toString returns that name, which search
 * parameters take as their key.
 */
package com.sysavio.watchpoint.pmm.schedule.search;

/**
 * <code>com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchKey</code>
 *
 * Valid search criteria for a schedule.
 */
public enum ScheduleSearchKey 
{
	PITCH_DATE("date"),  
	CONTEXT("contextID"),
	ACTIVE("isActive"),
	TITLE_LIST_TYPE("titlelisttypeid"),
	PARTNER_ID("sourcePartnerID"),
	STATUS("status");
	
	private String key;
	
	private ScheduleSearchKey(String key) {
		this.key = key;
	}
	
	@Override
	public String toString() {
		return key;
	}
}
