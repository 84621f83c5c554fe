package com.sysavio.watchpoint.pmm.web.formbeans.contentClasses;

import com.sysavio.workflow.web.formbeans.BaseForm;

/**
 * Form bean to support the UI that allows for associating and disassociating content classes with Partners and Sites 
 * and also designating one of the assigned content classes as the default.
 * 
 */
public abstract class ContentClassForm extends BaseForm {

	private static final long serialVersionUID = -7819308733568265158L;
	
	/**
	 * Shared by the list and update forms so both carry the same context and spec across a
	 * request.
	 */
	private long contextId;
	private String spec;

	public long getContextId() {
		return contextId;
	}

	public void setContextId(long contextId) {
		this.contextId = contextId;
	}

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

}
