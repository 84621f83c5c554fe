package com.sysavio.watchpoint.studio.dataaccess;

/**
 * An abstract/opaque seed context for managing source-specific persistence and
 * updates. Each <i>SourceType</i> implementation (e.g., JPA) must provide an
 * implementation of this context.
 * 
 * 
 */
public interface IPersistenceContext {

	/**
	 * Initializes the context as needed for the <i>SourceType</i>
	 * implementation. In typical fashion, it is used as follows:
	 * 
	 * <pre>
	 * IPersistenceContext ctx = factory.createPersistenceContext();
	 * ctx.initialize();
	 * try {
	 *   // use the context
	 * } finally {
	 *   ctx.close(); // close any resources
	 *   ctx = null;  // for GC
	 * }
	 * </pre>
	 * 
	 */
	void initialize();

	/**
	 * Closes the context and releases any allocated resources for the
	 * <i>SourceType</i> implementation. Refer to
	 * {@link #initialize()}
	 * documentation about how to use in typical fashion.
	 */
	void close();

	/**
	 * Begins a transaction.
	 */
	void beginTransaction();

	/**
	 * Rolls back the current transaction.
	 */
	void rollbackTransaction();

	/**
	 * Commits the current transaction.
	 */
	void commitTransaction();

	/**
	 * Returns a source-specific resource for the current transaction, if one
	 * exists. JPA implementations would return an
	 * <code>EntityTransaction</code> resource.
	 * Others may return a <code>Session</code> or <code>null</code> object.
	 * 
	 * @return a source-specific resource or <code>null</code>.
	 */
	Object getCurrentTransaction();
}
