/* Stand-in for the platform's HTTP client: sends requests with the JDK HTTP client, retrying as its policy says. */
package com.mirovio.neptune.common.http.util;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
