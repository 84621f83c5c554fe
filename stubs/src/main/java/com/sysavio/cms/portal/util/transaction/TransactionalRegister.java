/* Stand-in for the portal's per-thread register of transaction callbacks. Without the portal's
 * transaction aspect no transaction spans the caller, so each unit of work has completed when the
 * callback is registered: commit callbacks run at once and rollback callbacks are dropped. */
package com.sysavio.cms.portal.util.transaction;

import java.util.function.Consumer;

public final class TransactionalRegister {

    private static final TransactionalRegister INSTANCE = new TransactionalRegister();

    private TransactionalRegister() {
    }

    public static TransactionalRegister getInstance() {
        return INSTANCE;
    }

    public void registerCommitCallback(Consumer<Object> callback) {
        callback.accept(null);
    }

    public void registerCommitCallback(String key, Consumer<Object> callback) {
        callback.accept(null);
    }

    public void registerRollbackCallback(Consumer<Object> callback) {
        // no transaction to roll back
    }

    public void registerRollbackCallback(String key, Consumer<Object> callback) {
        // no transaction to roll back
    }
}
