package com.sysavio.watchpoint.pmm.web.formbeans;

import java.io.Serializable;

/**
 * One container property (name and value) as the partner and service pages show it; a stored
 * property also carries its id and the id of its context.
 */
public class ContainerPropertyForm implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String value;
	private Long contextId;

	public ContainerPropertyForm(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public ContainerPropertyForm(Long id, String name, String value, Long contextId) {
		this(name, value);
		this.id = id;
		this.contextId = contextId;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public Long getContextId() {
		return contextId;
	}
}
