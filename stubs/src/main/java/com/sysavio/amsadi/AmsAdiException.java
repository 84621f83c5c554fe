/* Stand-in for the AMS ADI provisioning library (a server that provisions packages on other machines): plain stand-in. */
package com.sysavio.amsadi;

public class AmsAdiException extends Exception {
    public AmsAdiException(String message) {
        super(message);
    }
}
