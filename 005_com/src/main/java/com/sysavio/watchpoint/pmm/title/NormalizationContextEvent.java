/*
 * Event constants; getName returns the declared constant name, such as "INGESTED".
 */
package com.sysavio.watchpoint.pmm.title;

public enum NormalizationContextEvent {
	INGESTED, UICREATED, UIUPDATED, TARGETED, SCHEDULED;
	
	public String getName() {
		return this.toString();
	}
}
