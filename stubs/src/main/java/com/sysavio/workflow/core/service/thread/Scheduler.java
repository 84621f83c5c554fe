/* Stand-in for the workflow engine's service layer (outside product, not served): called members only. */
package com.sysavio.workflow.core.service.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on a local pool of daemon threads named after the service: up to
 * <code>maxThreads</code> threads (at least <code>minThreads</code>, at least one), started when
 * tasks arrive and stopped after a minute idle.
 */
public class Scheduler<T> implements ISchedulerService<T> {
	private final String name;
	private final int threads;
	private ExecutorService executor;

	public Scheduler(String name, int minThreads, int maxThreads) {
		this.name = name;
		this.threads = Math.max(1, Math.max(minThreads, maxThreads));
	}

	public String getServiceName() {
		return name;
	}

	public synchronized void start() {
		if (executor == null) {
			final AtomicInteger count = new AtomicInteger();
			ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), r -> {
						Thread t = new Thread(r, name + "-" + count.incrementAndGet());
						t.setDaemon(true);
						return t;
					});
			pool.allowCoreThreadTimeOut(true);
			executor = pool;
		}
	}

	public synchronized void stop() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	public Future<T> schedule(Callable<T> callable) {
		return getExecutor().submit(callable);
	}

	/** The repeated runs hold one thread of the scheduler; stop() interrupts them. */
	public Future<?> schedule(Runnable task, long initialDelay, long period) {
		return getExecutor().submit(() -> {
			try {
				Thread.sleep(initialDelay);
				while (!Thread.currentThread().isInterrupted()) {
					task.run();
					Thread.sleep(period);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
	}

	/** A scheduler that was never started starts with its first task (callers schedule without start()). */
	protected synchronized ExecutorService getExecutor() {
		start();
		return executor;
	}
}
