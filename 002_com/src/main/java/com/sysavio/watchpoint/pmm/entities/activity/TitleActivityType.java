package com.sysavio.watchpoint.pmm.entities.activity;

import com.sysavio.workflow.api.model.process.ProcessStatus;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Splits workflow ProcessStatus values into ongoing and terminal groups. The two lists share no
 * value, so each listed status belongs to exactly one type.
 */
public enum TitleActivityType {

	/**
	 * Active states are indicative of an ongoing process stemming from the title.
	 */
	ACTIVE(ProcessStatus.CREATED, ProcessStatus.RUNNING, ProcessStatus.PAUSED,
			ProcessStatus.QUEUED, ProcessStatus.BUSY, ProcessStatus.BRANCHED),

	/**
	 * Historical states are terminal and will not result in any ongoing processes, e.g. completed or in
	 * error.
	 */
	HISTORICAL(ProcessStatus.ERROR, ProcessStatus.CANCELLED,
			ProcessStatus.COMPLETED, ProcessStatus.ARCHIVED);

	private EnumSet<ProcessStatus> processStatusSet;

	/**
	 * Ctor. All covered values are given as ProcessStatus arguments.
	 * 
	 * @param status ProcessStatus enumeration values.
	 */
	private TitleActivityType(ProcessStatus... status) {
		// EnumSet.copyOf on a collection throws IllegalArgumentException when it is empty, so
		// every constant must list at least one status. A null element throws
		// NullPointerException, and repeated values collapse into one.
		processStatusSet = EnumSet.copyOf( Arrays.asList( status ) );
	}

	/**
	 * Get all the process status that this enumeration covers.
	 * 
	 * @return Set of process status covered by this enumeration, cannot be null or empty.
	 */
	public Set<ProcessStatus> getAllCoveredProcessStatus() {
		return processStatusSet;
	}

	/**
	 * Determine if this activity type covers the given ProcessStatus.
	 * 
	 * @param status The process status.
	 * @return True if the given status is covered.
	 */
	public boolean covers(ProcessStatus status) {
		// EnumSet.contains returns false for null instead of throwing, so a null status is covered
		// by no type.
		return processStatusSet.contains( status );
	}

	/**
	 * Map a process status to an activity type enumerate. This method is null safe and falls back to
	 * active if status is null or not covered.
	 * 
	 * @param status The process status.
	 * @return TitleActivityType that this process status maps to.
	 */
	public static TitleActivityType mapStatusToActivityType(ProcessStatus status) {
		// Checks in declaration order, ACTIVE first. Order only decides the result if one status
		// were listed under both types.
		for (TitleActivityType actType : TitleActivityType.values()) {
			if (actType.covers( status )) {
				return actType;
			}
		}
		// Reached for null and for any ProcessStatus listed under neither constant; both are
		// treated as ongoing.
		return ACTIVE;
	}

}
