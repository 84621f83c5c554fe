/* Stand-in for the platform's HTTP client: sends requests with the JDK HTTP client, retrying as its policy says. */
package com.mirovio.neptune.common.http.exception;

public class RequestException extends RuntimeException {
    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
