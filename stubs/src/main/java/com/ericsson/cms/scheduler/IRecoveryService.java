/* Stand-in for the work-order scheduler's store of a job run's progress, so a run that was cut off
 * resumes where it stopped. */
package com.ericsson.cms.scheduler;

import java.io.Serializable;

public interface IRecoveryService {

    boolean isRecovering();

    Serializable get(String key);

    void save(String key, Serializable value);

    void deleteAll();

    void markDone();
}
