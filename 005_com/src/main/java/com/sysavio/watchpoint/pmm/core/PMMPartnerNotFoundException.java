package com.sysavio.watchpoint.pmm.core;

/**
 * No partner matches the given provider id.
 */
public class PMMPartnerNotFoundException extends PMMException {

    private static final long serialVersionUID = 1L;

    public PMMPartnerNotFoundException(String message) {
        super(message);
    }
}
