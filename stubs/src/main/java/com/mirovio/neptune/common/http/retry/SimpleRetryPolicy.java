/* Stand-in for the platform's HTTP client: sends requests with the JDK HTTP client, retrying as its policy says. */
package com.mirovio.neptune.common.http.retry;

import java.util.ArrayList;
import java.util.List;

public class SimpleRetryPolicy {
    private final int maxAttempts;
    private final long interval;
    private final Class<?>[] retryOn;
    private List<Integer> retryOnHttpStatus = new ArrayList<>();

    public SimpleRetryPolicy(int maxAttempts, long interval, Class<?>[] retryOn) {
        this.maxAttempts = maxAttempts;
        this.interval = interval;
        this.retryOn = retryOn;
    }

    public void setRetryOnHttpStatus(List<Integer> retryOnHttpStatus) {
        this.retryOnHttpStatus = retryOnHttpStatus;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public long getInterval() {
        return interval;
    }

    public boolean retryOn(Throwable t) {
        for (Class<?> c : retryOn) {
            if (c.isInstance(t)) {
                return true;
            }
        }
        return false;
    }

    public boolean retryOn(int httpStatus) {
        return retryOnHttpStatus != null && retryOnHttpStatus.contains(httpStatus);
    }
}
