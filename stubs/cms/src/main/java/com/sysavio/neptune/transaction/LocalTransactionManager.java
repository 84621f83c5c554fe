/* Stand-in for the application server's JTA transaction manager ("java:/TransactionManager"): a
 * transaction per thread, run by the Spring transaction manager of the database (the Hibernate one
 * of META-INF/metadatamanager/MDM_DataSource.xml), so the Hibernate current session of the thread
 * belongs to it. There is one resource, so there is no two-phase commit, no suspend and no resume. */
package com.sysavio.neptune.transaction;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class LocalTransactionManager implements TransactionManager {

    private final PlatformTransactionManager platformTransactionManager;

    private final ThreadLocal<LocalTransaction> current = new ThreadLocal<>();

    private int timeoutSeconds = DefaultTransactionDefinition.TIMEOUT_DEFAULT;

    public LocalTransactionManager(PlatformTransactionManager platformTransactionManager) {
        this.platformTransactionManager = platformTransactionManager;
    }

    @Override
    public void begin() throws NotSupportedException, SystemException {
        if (current.get() != null) {
            throw new NotSupportedException("a transaction is already active on this thread");
        }
        DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
        definition.setTimeout(timeoutSeconds);
        try {
            current.set(new LocalTransaction(platformTransactionManager.getTransaction(definition)));
        } catch (TransactionException e) {
            throw systemException(e);
        }
    }

    @Override
    public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
            SystemException {
        active().commit();
    }

    @Override
    public void rollback() throws SystemException {
        active().rollback();
    }

    @Override
    public void setRollbackOnly() {
        active().setRollbackOnly();
    }

    @Override
    public int getStatus() {
        LocalTransaction transaction = current.get();
        return transaction == null ? Status.STATUS_NO_TRANSACTION : transaction.getStatus();
    }

    @Override
    public Transaction getTransaction() {
        return current.get();
    }

    @Override
    public void setTransactionTimeout(int seconds) {
        timeoutSeconds = seconds == 0 ? DefaultTransactionDefinition.TIMEOUT_DEFAULT : seconds;
    }

    @Override
    public Transaction suspend() throws SystemException {
        // Always throws in this stub, whereas a JTA transaction manager detaches the thread's
        // transaction and returns it.
        throw new SystemException("suspending a transaction is not supported");
    }

    @Override
    public void resume(Transaction transaction) throws InvalidTransactionException {
        // Always throws in this stub, whereas a JTA transaction manager attaches a suspended
        // transaction to the thread again.
        throw new InvalidTransactionException("resuming a transaction is not supported");
    }

    private LocalTransaction active() {
        LocalTransaction transaction = current.get();
        if (transaction == null) {
            throw new IllegalStateException("no transaction is active on this thread");
        }
        return transaction;
    }

    private static SystemException systemException(TransactionException cause) {
        SystemException e = new SystemException(cause.getMessage());
        e.initCause(cause);
        return e;
    }

    private final class LocalTransaction implements Transaction {

        private final TransactionStatus status;

        LocalTransaction(TransactionStatus status) {
            this.status = status;
        }

        @Override
        public void commit() throws RollbackException, SystemException {
            current.remove();
            if (status.isRollbackOnly()) {
                rollback();
                throw new RollbackException("the transaction was marked for rollback");
            }
            try {
                platformTransactionManager.commit(status);
            } catch (TransactionException e) {
                RollbackException rolledBack = new RollbackException(e.getMessage());
                rolledBack.initCause(e);
                throw rolledBack;
            }
        }

        @Override
        public void rollback() throws SystemException {
            current.remove();
            try {
                platformTransactionManager.rollback(status);
            } catch (TransactionException e) {
                throw systemException(e);
            }
        }

        @Override
        public void setRollbackOnly() {
            status.setRollbackOnly();
        }

        /**
         * Only ACTIVE or MARKED_ROLLBACK is ever reported here; the committing, committed and
         * rolled-back states of JTA never appear.
         */
        @Override
        public int getStatus() {
            return status.isRollbackOnly() ? Status.STATUS_MARKED_ROLLBACK : Status.STATUS_ACTIVE;
        }

        @Override
        public void registerSynchronization(Synchronization synchronization) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void beforeCompletion() {
                    synchronization.beforeCompletion();
                }

                @Override
                public void afterCompletion(int outcome) {
                    // Spring's unknown outcome is passed on as rolled back, whereas JTA has its
                    // own STATUS_UNKNOWN for it.
                    synchronization.afterCompletion(
                            outcome == STATUS_COMMITTED ? Status.STATUS_COMMITTED : Status.STATUS_ROLLEDBACK);
                }
            });
        }

        @Override
        public boolean enlistResource(XAResource resource) throws SystemException {
            // Enlisting an XA resource always fails in this stub, unlike a JTA manager, which adds
            // it to the transaction.
            throw new SystemException("the transaction has one resource, the database");
        }

        @Override
        public boolean delistResource(XAResource resource, int flag) throws SystemException {
            throw new SystemException("the transaction has one resource, the database");
        }
    }
}
