package com.sysavio.watchpoint.pmm.core;

/**
 * More than one partner matches the given provider id.
 */
public class PMMMultiplePartnersFoundException extends PMMException {

    private static final long serialVersionUID = 1L;

    public PMMMultiplePartnersFoundException(String message) {
        super(message);
    }
}
