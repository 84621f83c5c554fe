package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * The status of a workflow resource, as the workflow engine sends it on the resource status queue
 * for the sites cache.
 */
public class ResourceStatus implements Serializable {

    private static final long serialVersionUID = 1L;
}
