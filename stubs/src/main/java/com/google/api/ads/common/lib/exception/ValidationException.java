/* Stand-in for the Google Ad Manager client library (ad server): a plain stand-in that lets the watch folder run; it reaches no ad server. */
package com.google.api.ads.common.lib.exception;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
