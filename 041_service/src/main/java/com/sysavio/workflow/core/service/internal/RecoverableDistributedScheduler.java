/*
 * Runs callables on Hazelcast's default cluster executor and retries an attempt that fails because
 * a member left or with a registered exception type. schedule routes each callable through
 * newTaskFor to the master, the local member, a member by address, a key's owner, every member or
 * no fixed member. It wraps that FutureTask in a RecoverableTask and runs it on the inherited
 * executor. Each finished attempt calls its RecoverableTask, whose tryToRecover either submits a
 * freshly routed copy of the callable or marks the wrapper done and notifies listeners, and the
 * wrapper's get waits across these replacements.
 */
package com.sysavio.workflow.core.service.internal;

import com.hazelcast.core.Member;
import com.hazelcast.core.MemberLeftException;
import com.sysavio.workflow.core.service.Cluster;
import com.sysavio.workflow.core.service.thread.DistributedCallable;
import com.sysavio.workflow.core.service.thread.DistributedLocalCallable;
import com.sysavio.workflow.core.service.thread.DistributedMasterCallable;
import com.sysavio.workflow.core.service.thread.IRecoverableSchedulerService;
import com.sysavio.workflow.core.service.thread.ISchedulerService;
import com.sysavio.workflow.core.service.thread.ITaskCompletionListener;
import com.sysavio.workflow.core.service.thread.Scheduler;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class RecoverableDistributedScheduler<T> extends DistributedScheduler<T> implements IRecoverableSchedulerService<T>
{
	private static final Logger logger = Logger.getLogger(RecoverableDistributedScheduler.class);
    /**
     * Matched with isInstance, so subclasses of a registered type also count; the concurrent set
     * allows additions while tasks run.
     */
    private final Set<Class<? extends Exception>> recoverableErrors = new CopyOnWriteArraySet<Class<? extends Exception>>();
    /**
     * Each RecoverableTask notifies these once when it is finally done; the list keeps duplicates,
     * so a listener added twice is called twice.
     */
    private final List<ITaskCompletionListener> listeners = new CopyOnWriteArrayList<ITaskCompletionListener>();
	private final int MAX_RECOVERY_COUNT = 10;
    private ISchedulerService<Void> recoveryScheduler;
	private int recoverySize = 1;
	/**
	 * Compared with each RecoverableTask's recoveryCount: the default 10 allows up to 11 runs in
	 * total, and 0 disables retries.
	 */
	private int maximumRetryAttempts = MAX_RECOVERY_COUNT;

	/**
	 * Attempts submitted but not yet finished: incremented on each submission in schedule and
	 * tryToRecover, decremented in each attempt's done callback, and used only for debug logging.
	 */
	private final AtomicInteger queueSize = new AtomicInteger(0);

    public RecoverableDistributedScheduler(String name) {
        super(name);
    }

    public RecoverableDistributedScheduler(String name, int size) {
        super(name, size);
    }

    public RecoverableDistributedScheduler(String name, int size, int recoverySize) {
        this(name, size);
        this.recoverySize = recoverySize;
    }

	@Override
    public Future<T> schedule(Callable<T> callable) {
        IDistributedTaskWithNotification<T> task = this.newTaskFor(callable);
        RecoverableTask taskFuture = new RecoverableTask(task);
        // Lock the returned future so that threads calling get will wait until the recovery thread signals the future is done.
        taskFuture.lock.lock();
        try {
        	// The RecoverableTask lock is held during submission, so a fast completion whose
        	// tryToRecover needs that lock cannot replace the task or mark it done until execute
        	// has returned.
        	this.getExecutor().execute(task);
        	logger.debug(new StringBuilder(String.valueOf(this.getServiceName())).append(" - Queue Size: ").append(this.queueSize.incrementAndGet()).toString());
        } finally {
        	taskFuture.lock.unlock();
        }
        return taskFuture;
    }

    @SuppressWarnings("unchecked")
	@Override
    protected IDistributedTaskWithNotification<T> newTaskFor(Callable<T> callable) {
        IDistributedTaskWithNotification<T> future = null;
        
		// The checks run in this order, so a callable matching several types takes the first
		// branch; tryToRecover calls this again, so a retried master callable goes to whichever
		// member is first in the set at that time.
		if (callable instanceof DistributedMasterCallable<?>) {
			future = new DistributedTaskWithNotification<T>(callable, Cluster.masterMember());
		} else if (callable instanceof DistributedLocalCallable<?>) {
			future = new DistributedTaskWithNotification<T>(callable, Cluster.localMember());
		} else if (callable instanceof DistributedCallable<?>) {
			// The key picks the target: an InetSocketAddress means the member with that address,
			// any other non-null key means the owner of the key's partition, and null means every
			// member.
			Object key = DistributedCallable.class.cast(callable).getKey();
			if (key != null) {
				if (key instanceof InetSocketAddress) {
					future = new DistributedTaskWithNotification<T>(callable, Cluster.memberForAddress(InetSocketAddress.class.cast(key)));
				} else {
					// key is typed Object here, so Java picks the key-owner constructor even when
					// the key object is itself a Member.
					future = new DistributedTaskWithNotification<T>(callable, key);
				}
			} else {
				future = (IDistributedTaskWithNotification) new MultiTaskWithNotification<T>(callable);
			}
		} else {
			future = new DistributedTaskWithNotification<T>(callable);
		}
		
        return future;
    }
    
    // Hazelcast 3 has no DistributedTask or MultiTask: a task is a local FutureTask that hands its callable
    // to the cluster executor ("default") on the chosen member(s) and waits for the answer.
    private static <R> R await(Future<R> future) throws Exception {
        try {
            return future.get();
        } catch (ExecutionException e) {
            // A member that left is reported as such, so that it is recovered; else the callable's own error.
            if (e instanceof MemberLeftException || !(e.getCause() instanceof Exception)) throw e;
            // Unwrapping makes the enclosing FutureTask record the callable's own exception as the
            // cause of its ExecutionException, which is what tryToRecover passes to
            // isRecoverableError.
            throw (Exception) e.getCause();
        }
    }

    /**
     * Submits to all given members at once, then waits for each answer in the map's iteration
     * order; the first failure propagates, and results carry no link to their member.
     */
    private static <R> Callable<Collection<R>> onMembers(final Callable<R> callable, final Collection<Member> members) {
        return () -> {
            Collection<R> results = new ArrayList<R>();
            for (Future<R> f : Cluster.instance().getExecutorService("default").submitToMembers(callable, members).values()) results.add(await(f));
            return results;
        };
    }

    /**
     * Used for a DistributedCallable with a null key; the member set is read when newTaskFor
     * builds it, so a retry covers the members present at that later time.
     */
    private static final class MultiTaskWithNotification<R> extends FutureTask<Collection<R>> implements IDistributedTaskWithNotification<Collection<R>> {
        private final Callable<R> callable;
        private transient ExecutionCallback callback = null;
        private final transient AtomicBoolean notified = new AtomicBoolean(false);
        private final transient Lock lock = new ReentrantLock();
       
        MultiTaskWithNotification(Callable<R> callable) {
            super(onMembers(callable, Cluster.instance().getCluster().getMembers()));
            this.callable = callable;
        }
       
        @Override
        protected void done() {
            super.done();
            // FutureTask calls done once it completes normally, with an exception or by cancel;
            // the callback must be set before the task runs, as schedule and tryToRecover do, or
            // the completion goes unreported.
            if(notified.compareAndSet(false, true)) {
                if(callback != null) {
                    callback.done(this);
                }
            }
        }
        
        @Override
        public Collection<R> get() throws ExecutionException, InterruptedException {
            // This lock is private to the task and taken only by the two get methods, so
            // concurrent getters wait for one another.
            lock.lockInterruptibly();
            try {
                return super.get();
            } finally {
                lock.unlock();
            }
        }
 
        @Override
        public Collection<R> get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            long timeoutInMillis = unit.toMillis(timeout);
            long now = System.currentTimeMillis();
            if (lock.tryLock(timeout, unit)) {
                // Time spent acquiring the lock comes out of the budget: with 5 seconds and 1200
                // ms spent waiting, super.get receives 3800 ms; if the wait used it all,
                // TimeoutException is thrown.
                timeoutInMillis -= (System.currentTimeMillis() - now);
                if (timeoutInMillis <= 0) {
                    throw new TimeoutException();
                } else {
                    try {
                        return super.get(timeoutInMillis, TimeUnit.MILLISECONDS);
                    } finally {
                        lock.unlock();
                    }
                }
            } else {
                throw new TimeoutException();
            }
        }

        @Override
        public Callable getCallable() {
            // Returns the per-member callable, not the onMembers wrapper, so a retry through
            // newTaskFor rebuilds an all-members task from it.
            return callable;
        }

        @Override
        public void setNotificationCallback(ExecutionCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * FutureTask that sends its callable to one member, to a key's owner or to no fixed member,
     * and waits for the answer through await.
     */
    private static final class DistributedTaskWithNotification<R> extends FutureTask<R> implements IDistributedTaskWithNotification<R>{
    	private final Callable<R> callable;
        private transient ExecutionCallback<R> callback;
        private final transient AtomicBoolean notified = new AtomicBoolean(false);
        private final transient Lock lock = new ReentrantLock();
       
        DistributedTaskWithNotification(Callable<R> callable, Member member) {
            super(() -> await(Cluster.instance().getExecutorService("default").submitToMember(callable, member)));
            this.callable = callable; 
        }
       
        DistributedTaskWithNotification(Callable<R> callable, Object key) {
            super(() -> await(Cluster.instance().getExecutorService("default").submitToKeyOwner(callable, key)));
            this.callable = callable; 
        }
       
        DistributedTaskWithNotification(Callable<R> callable) {
            super(() -> await(Cluster.instance().getExecutorService("default").submit(callable)));
            this.callable = callable; 
        }
       
        
        @Override
        protected void done() {
            super.done();
            if(notified.compareAndSet(false, true)) {
                if(callback != null) {
                    callback.done(this);
                }
            }
        }
        
        @Override
        public R get() throws ExecutionException, InterruptedException {
            lock.lockInterruptibly();
            try {
                return super.get();
            } finally {
                lock.unlock();
            }
        }
 
        @Override
        public R get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            long timeoutInMillis = unit.toMillis(timeout);
            long now = System.currentTimeMillis();
            if (lock.tryLock(timeout, unit)) {
                timeoutInMillis -= (System.currentTimeMillis() - now);
                if (timeoutInMillis <= 0) {
                    throw new TimeoutException();
                } else {
                    try {
                        return super.get(timeoutInMillis, TimeUnit.MILLISECONDS);
                    } finally {
                        lock.unlock();
                    }
                }
            } else {
                throw new TimeoutException();
            }
        }
        
        @Override
        public Callable<R> getCallable() {
        	return callable;
        }

        @Override
		public void setNotificationCallback(ExecutionCallback<R> callback) {
        	this.callback = callback;
        }
    }

    @Override
    public void addRecoverableError(Class<? extends Exception> errorClass) {
        // Registering IOException, for instance, makes a FileNotFoundException thrown by the
        // callable retryable too; the set ignores duplicates.
        recoverableErrors.add(errorClass);
    }

    private boolean isRecoverableError(Throwable error) {
        boolean recoverable = false;
        for (Class<? extends Exception> errorClass : recoverableErrors) {
            if (errorClass.isInstance(error)) {
                recoverable = true;
                break;
            }
        }
        return recoverable;
    }

    @Override
    public int getMaximumRetryAttempts() {
        return maximumRetryAttempts;
    }

    @Override
    public void setMaximumRetryAttempts(int maximumRetryAttempts) {
        this.maximumRetryAttempts = maximumRetryAttempts;
    }

    @Override
    public void addTaskCompletionListener(ITaskCompletionListener listener) {
        if (listener != null) listeners.add(listener);
    }

    @Override
    public void removeTaskCompletionListener(ITaskCompletionListener listener) {
        if (listener != null) listeners.remove(listener);
    }
    
    @Override
    public void start() {
    	super.start();
        String name = new StringBuilder(String.valueOf(this.getServiceName())).append("-recovery").toString();
        this.recoveryScheduler = new Scheduler<Void>(name, 1, this.recoverySize);
        this.recoveryScheduler.start();
    }

    @Override
    public void stop() {
    	this.recoveryScheduler.stop();
    	this.recoveryScheduler = null;
        super.stop();
    }

    /**
     * The future handed to callers points at the current attempt, which tryToRecover may replace,
     * and becomes done only when no retry will follow; its lock guards task and done.
     */
    private class RecoverableTask implements Future<T>, ExecutionCallback<T> {
        private IDistributedTaskWithNotification<T> task;
        private boolean done = false;
        private int recoveryCount = 0;
        private final Lock lock = new ReentrantLock();

        RecoverableTask(IDistributedTaskWithNotification<T> task) {
            this.task = task;
            this.task.setNotificationCallback(this);
        }

		@Override
        public boolean cancel(boolean mayInterruptIfRunning) {
        	lock.lock();
        	try {
        		// Cancels only the current attempt; its done hook then runs tryToRecover, whose
        		// task.get sees a CancellationException, which is not a retry case, so the wrapper
        		// becomes done.
        		return this.task.cancel(mayInterruptIfRunning);
        	} finally {
        		lock.unlock();
        	}
        }

        @Override
        public boolean isCancelled() {
        	lock.lock();
        	try {
        		return this.task.isCancelled();
        	} finally {
        		lock.unlock();
        	}
        }

        @Override
        public boolean isDone() {
        	lock.lock();
        	try {
        		// Reports the wrapper's flag rather than the attempt's, so an attempt that failed
        		// and awaits retry still reads as not done.
        		return this.done;
        	} finally {
        		lock.unlock();
        	}
        }

        @Override
        public T get() throws InterruptedException, ExecutionException {
        	while (!this.isDone()) {
        		// Block until the task is done, ensures recovery attempts have completed, if any.
        		try {
        			// task is read without the lock, so this waits on whichever attempt is
        			// current; once that attempt has finished it returns at once, and the loop
        			// re-checks until tryToRecover swaps in a retry or sets done.
        			this.task.get();
        		} catch (InterruptedException e) {
        			throw e;
        		} catch (Exception e) { /* Ignore, loop until done */ }
        	}
        	// Now, the recovery thread may have replaced the task, in any case, we have a done task, so get it's value. 
        	lock.lock();
        	try {
        		// done is set only after tryToRecover has seen this attempt finish, so this
        		// returns its result at once or throws its ExecutionException, as after exhausted
        		// retries or a non-retryable error.
        		return this.task.get();
        	} finally {
        		lock.unlock();
        	}
        }

        @Override
		public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        	long timeoutInMillis = unit.toMillis(timeout);
        	while (!this.isDone()) {
        		if (timeoutInMillis <= 0) {
        			throw new TimeoutException();
        		}
        		long now = System.currentTimeMillis();
        		// Block until the task is done, ensures recovery attempts have completed, if any.
        		try {
        			this.task.get(timeoutInMillis, TimeUnit.MILLISECONDS);
        		} catch (TimeoutException | InterruptedException e) {
        			throw e;
        		} catch (Exception e) { /* Ignore, loop until done */ }
        		// Each pass subtracts its elapsed time: with 2000 ms, a first attempt that fails
        		// after 500 ms leaves 1500 ms for the retry.
        		timeoutInMillis -= (System.currentTimeMillis() - now);
        	}
        	// Now, the recovery thread may have replaced the task, in any case, we have a done task, so get it's value. 
        	lock.lock();
        	try {
        		return this.task.get();
        	} finally {
        		lock.unlock();
        	}
        }

        // Implementation of Hazelcast ExecutionCallback<T> interface, called when the wrapped task is complete.
        @Override
        public void done(Future<T> future) {
        	logger.debug(new StringBuilder(String.valueOf(getServiceName())).append(" - Queue Size: ").append(queueSize.decrementAndGet()).toString());
            // While started, recovery runs on the separate recovery scheduler so the Hazelcast callback thread is
            // not blocked; after stop it runs on this thread.
            ISchedulerService<Void> scheduler = recoveryScheduler;
            if (scheduler != null) {
                scheduler.schedule(new RecoveryCallable(this));
            } else {
                tryToRecover();
            }
        }
        
        public void tryToRecover() {
        	this.lock.lock();
        	boolean recover = false;
        	try {
        		// Check the outcome of the current task.
        		try {
        			// When this runs from the done callback the attempt has already finished, so
        			// get returns or throws at once.
        			this.task.get();
        		} catch (MemberLeftException e) {
        			recover = true;
        		} catch (ExecutionException e) {
        			// Because await unwrapped it, the cause here is the callable's own exception,
        			// or a MemberLeftException when the member left.
        			if (e.getCause() instanceof MemberLeftException || isRecoverableError(e.getCause())) {
        				recover = true;
        			}
        		} catch (Exception e) { /* Ignore */ }
        	
        		String name = this.task.getCallable().toString();
        	
        		// With the limit 10, the tenth retry leaves recoveryCount at 10; a further
        		// retryable failure then fails 10 < 10, logs the warning and ends the task with
        		// that failure.
        		if (recover && this.recoveryCount < getMaximumRetryAttempts()) {
        			// Did not complete successfully, have not exceeded maximum retry count, so attempt to recover...
        			logger.debug(new StringBuilder("Recovering task: ").append(name).append(", rescheduling...").toString());
        			// Create a replacement task, with a reference to this RecoverableTask as the callback listener...
        			IDistributedTaskWithNotification<T> newTask = newTaskFor(this.task.getCallable());
        			// The callback is attached before submission so a fast completion is not
        			// missed; since this thread still holds the lock, that completion's
        			// tryToRecover waits until task points at the new attempt.
        			newTask.setNotificationCallback(this);
        			// Execute the new task on this Scheduler's Executor...
        			getExecutor().submit(newTask);
        			logger.debug(new StringBuilder(String.valueOf(getServiceName())).append(" - Queue Size: ").append(queueSize.incrementAndGet()).toString());
        			// Remove this RecoverableTask as the callback listener for the old task, for GC of the old task...
        			this.task.setNotificationCallback(null);
        			// Replace the reference to the old task with the new task...
        			this.task = newTask;
        			this.recoveryCount++;
        		} else {
        			if (recover) { // Not complete successfully, but exceeded max retry count, log the condition.
        				logger.warn(new StringBuilder("Task: ").append(name).append(" has exceeded ").append(getMaximumRetryAttempts()).append(" attempts to recover, failing task.").toString());
        			}
        			logger.debug(new StringBuilder("Task: ").append(name).append(", completed.").toString());
        			// Remove this RecoverableTask as the callback listener for the old task, for GC of the old task...
        			this.task.setNotificationCallback(null);
        			// Notify any listeners of the completed task.
        			this.setDone();
        		}
        	} finally {
        		this.lock.unlock();
        	}
        }
        
        private void setDone() {
        	if (!this.done) {
	        	this.done = true;
	        	// Listeners run on this thread with the lock held; a listener calling get on this
	        	// future sees done and, the lock being reentrant, gets the result at once. A
	        	// listener's exception is swallowed so the rest still run.
	        	for (ITaskCompletionListener listener : listeners) {
	        		try {
	        			listener.onTaskCompleted(this.task.getCallable(), this);
	        		} catch (Exception e) { /* Ignore */ }
	        	}
        	}
        }
    }
    
    /**
     * Runs one recovery decision on the recovery scheduler and logs its duration even if
     * tryToRecover throws.
     */
    private final class RecoveryCallable implements Callable<Void> {
    	private final RecoverableTask task;
    	
    	public RecoveryCallable(RecoverableTask task) {
    		this.task = task;
    	}
    	
		@Override
		public Void call() throws Exception {
			long start = System.currentTimeMillis();
			try { 
				this.task.tryToRecover();
			} finally {
	        	long duration = System.currentTimeMillis()-start;
	        	logger.debug(new StringBuilder("Completed recovery attempt for: ").append(this.task.task.getCallable()).append(" in ").append(duration).append(" ms.").toString());
			}
			return null;
		}
    }

    // Told when a task is done (Hazelcast 2's ExecutionCallback, which Hazelcast 3 replaced by onResponse/onFailure).
    private static interface ExecutionCallback<V> {
        void done(Future<V> future);
    }

    // Task that exposes its callable and notifies a Hazelcast callback when it is done.
    private static interface IDistributedTaskWithNotification<R> extends RunnableFuture<R> {
        public Callable<R> getCallable();
    	public void setNotificationCallback(ExecutionCallback<R> callback);
    }
}
