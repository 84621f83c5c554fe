/*
 * Holds the display strings for the create, modify and delete permission sections of jobs and
 * sites as shared constants, with no behavior.
 */
package com.sysavio.watchpoint.pmm.job.util;

public class JobPermissions {
	public static final String SECTION_CREATE_JOBS = "Create Jobs";
	public static final String SECTION_UPDATE_JOBS = "Modify Jobs";
	public static final String SECTION_DELETE_JOBS = "Delete Jobs";
	public static final String SECTION_CREATE_SITES = "Create Sites";
	public static final String SECTION_UPDATE_SITES = "Modify Sites";
	public static final String SECTION_DELETE_SITES = "Delete Sites";
	
}
