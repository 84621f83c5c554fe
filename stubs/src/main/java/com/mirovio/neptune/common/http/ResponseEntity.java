/* Stand-in for the platform's HTTP client: sends requests with the JDK HTTP client, retrying as its policy says. */
package com.mirovio.neptune.common.http;

import java.util.Map;

public class ResponseEntity {
    private final int statusCode;
    private final String body;
    private final Map<String, String> responseHeaders;

    public ResponseEntity(int statusCode, String body, Map<String, String> responseHeaders) {
        this.statusCode = statusCode;
        this.body = body;
        this.responseHeaders = responseHeaders;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }
}
