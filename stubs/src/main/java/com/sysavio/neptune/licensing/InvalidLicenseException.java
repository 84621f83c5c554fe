/* Stand-in for the platform's refusal of a missing or invalid licence. */
package com.sysavio.neptune.licensing;

public class InvalidLicenseException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidLicenseException(String message) {
        super(message);
    }
}
