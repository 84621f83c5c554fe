package com.sysavio.watchpoint.pmm.web.schedule;

import java.io.Serializable;

/**
 * A partner as the schedule pages list it: its id, its name and, where known, its context id.
 */
public class PartnerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Long id;
	private final String name;
	private final Long contextId;

	public PartnerBean(Long id, String name) {
		this(id, name, null);
	}

	public PartnerBean(Long id, String name, Long contextId) {
		this.id = id;
		this.name = name;
		this.contextId = contextId;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Long getContextId() {
		return contextId;
	}
}
