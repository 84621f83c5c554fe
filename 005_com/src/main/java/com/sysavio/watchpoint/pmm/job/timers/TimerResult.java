package com.sysavio.watchpoint.pmm.job.timers;

import java.util.Date;

/**
 * Helper class for Timer calculations. Stores all required data about the job.
 */
public class TimerResult {
	/** Indicates if job repeat periodically */
	public boolean isPeriodic;
	/** job repeat interval in case if job happens periodically */
	public long repeatInterval;
	/** job start date */ 
	public Date startDate;
	
	/**
	 * Gets the job start date
	 * @return
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Set job start date
	 * @param startDate
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * Gets isPeriodic flag which indicates whether job repeats periodically
	 * @return
	 */
	public boolean getIsPeriodic() {
		return isPeriodic;
	}

	/**
	 * Sets isPeriodic flag which indicates whether job repeats periodically
	 * @param isPeriodic
	 */
	public void setIsPeriodic(boolean isPeriodic) {
		this.isPeriodic = isPeriodic;
	}

	/**
	 * Gets repeat interval in case if job happens periodically
	 * @return
	 */
	public long getRepeatInterval() {
		return repeatInterval;
	}

	/**
	 * Sets repeat interval in case if job happens periodically
	 * @param repeatInterval
	 */
	public void setRepeatInterval(long repeatInterval) {
		this.repeatInterval = repeatInterval;
	}

	/**
	 * For one-time jobs repeatInterval is 0 and isPeriodic is false; for periodic jobs it is a
	 * length in milliseconds.
	 */
	public TimerResult(boolean isPeriodic, long repeatInterval, Date startDate) {
		this.isPeriodic = isPeriodic;
		this.repeatInterval = repeatInterval;
		this.startDate = startDate;
	}
	
}
