/* Stand-in for the portal's per-thread register of transaction callbacks. A callback registered while
 * a transaction of java:/TransactionManager is active on the thread runs when that transaction ends:
 * commit callbacks after a commit, rollback callbacks after a rollback, in the order registered; a
 * callback registered again under the same key in the same transaction replaces the earlier one.
 * With no transaction active the unit of work has already completed: commit callbacks run at once
 * and rollback callbacks are dropped. */
package com.sysavio.cms.portal.util.transaction;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public final class TransactionalRegister {

    private static final TransactionalRegister INSTANCE = new TransactionalRegister();

    private final Map<Transaction, Callbacks> pending = new ConcurrentHashMap<>();

    private TransactionalRegister() {
    }

    public static TransactionalRegister getInstance() {
        return INSTANCE;
    }

    public void registerCommitCallback(Consumer<Object> callback) {
        register(new Object(), callback, true);
    }

    public void registerCommitCallback(String key, Consumer<Object> callback) {
        register(key, callback, true);
    }

    public void registerRollbackCallback(Consumer<Object> callback) {
        register(new Object(), callback, false);
    }

    public void registerRollbackCallback(String key, Consumer<Object> callback) {
        register(key, callback, false);
    }

    private void register(Object key, Consumer<Object> callback, boolean onCommit) {
        Transaction transaction = currentTransaction();
        if (transaction == null) {
            if (onCommit) {
                callback.accept(null);
            }
            return;
        }
        Callbacks callbacks = pending.computeIfAbsent(transaction, Callbacks::new);
        (onCommit ? callbacks.onCommit : callbacks.onRollback).put(key, callback);
    }

    private static Transaction currentTransaction() {
        try {
            return ((TransactionManager) new InitialContext().lookup("java:/TransactionManager")).getTransaction();
        } catch (NamingException | SystemException e) {
            return null;
        }
    }

    private final class Callbacks implements Synchronization {

        private final Transaction transaction;
        private final Map<Object, Consumer<Object>> onCommit = new LinkedHashMap<>();
        private final Map<Object, Consumer<Object>> onRollback = new LinkedHashMap<>();

        Callbacks(Transaction transaction) {
            this.transaction = transaction;
            try {
                transaction.registerSynchronization(this);
            } catch (RollbackException | SystemException e) {
                throw new IllegalStateException("cannot register transaction callbacks", e);
            }
        }

        @Override
        public void beforeCompletion() {
        }

        @Override
        public void afterCompletion(int status) {
            pending.remove(transaction);
            (status == Status.STATUS_COMMITTED ? onCommit : onRollback).values().forEach(c -> c.accept(null));
        }
    }
}
