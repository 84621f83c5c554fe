/* Stand-in for the work-order scheduler's hook that links a job to the page of its entity. */
package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.entities.Job;

public interface IHistoryTokenProvider {

    String getHistoryToken(Job job);
}
