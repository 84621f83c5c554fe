/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message;

import java.io.Serializable;

public class MessageKeyImpl implements IMessageKey, Serializable {
	private static final long serialVersionUID = 1L;
	private final String key;

	public MessageKeyImpl(String key) {
		this.key = key;
	}

	/** A numeric request key, kept as its decimal text. */
	public MessageKeyImpl(Long key) {
		this(key == null ? null : key.toString());
	}

	public String getKey() {
		return key;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IMessageKey && java.util.Objects.equals(key, ((IMessageKey) o).getKey());
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

	@Override
	public String toString() {
		return key;
	}
}
