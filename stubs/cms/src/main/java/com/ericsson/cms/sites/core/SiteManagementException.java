/* Stand-in for the platform's failure of a site operation, with its error code. */
package com.ericsson.cms.sites.core;

public class SiteManagementException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public SiteManagementException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
