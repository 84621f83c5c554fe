/* Stand-in for the workflow engine's adaptor framework (outside product, not served): called members only. */
package com.sysavio.workflow.adaptor.conf;

/** Names of the parameters every dispatcher may be configured with. */
public final class DispatcherParameter {
	/** Connection timeout in seconds. */
	public static final String CONNECTION_TIMEOUT = "CONNECTION_TIMEOUT";

	private DispatcherParameter() {
	}
}
