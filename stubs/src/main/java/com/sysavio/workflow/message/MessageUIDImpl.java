/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message;

import java.io.Serializable;

public class MessageUIDImpl implements IMessageUID, Serializable {
	private static final long serialVersionUID = 1L;
	private final String uid;

	public MessageUIDImpl(String uid) {
		this.uid = uid;
	}

	public String getUID() {
		return uid;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IMessageUID && java.util.Objects.equals(uid, ((IMessageUID) o).getUID());
	}

	@Override
	public int hashCode() {
		return uid == null ? 0 : uid.hashCode();
	}

	@Override
	public String toString() {
		return uid;
	}
}
