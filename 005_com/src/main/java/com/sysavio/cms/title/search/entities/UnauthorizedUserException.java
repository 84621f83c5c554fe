package com.sysavio.cms.title.search.entities;

/**
 * The calling user may not search the partner's titles.
 */
public class UnauthorizedUserException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnauthorizedUserException() {
        super("The user is not authorized for this search");
    }
}
