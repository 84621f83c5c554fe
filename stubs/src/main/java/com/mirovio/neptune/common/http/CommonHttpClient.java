/* Stand-in for the platform's HTTP client: sends requests with the JDK HTTP client, retrying as its policy says. */
package com.mirovio.neptune.common.http;

import com.mirovio.neptune.common.http.exception.RequestException;
import com.mirovio.neptune.common.http.retry.SimpleRetryPolicy;
import com.mirovio.neptune.common.http.util.HttpMethod;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CommonHttpClient {
    private final HttpClient client;
    private final int socketTimeOut;
    private final SimpleRetryPolicy retryPolicy;

    private CommonHttpClient(CommonHttpClientBuilder builder) {
        this.client = HttpClient.newBuilder()
                .connectTimeout(Duration.ofMillis(builder.connectionTimeOut))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
        this.socketTimeOut = builder.socketTimeOut;
        this.retryPolicy = builder.retryPolicy != null ? builder.retryPolicy : new SimpleRetryPolicy(1, 0L, new Class[0]);
    }

    public ResponseEntity sendHttpRequest(String url, String body, HttpMethod method, Map<String, String> headers) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofMillis(socketTimeOut));
        if (headers != null) {
            headers.forEach(request::header);
        }
        request.method(method.name(), body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        int attempts = Math.max(1, retryPolicy.getMaxAttempts());
        for (int attempt = 1; ; attempt++) {
            try {
                HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
                if (attempt < attempts && retryPolicy.retryOn(response.statusCode())) {
                    pause();
                    continue;
                }
                Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, List<String>> h : response.headers().map().entrySet()) {
                    responseHeaders.put(h.getKey(), String.join(",", h.getValue()));
                }
                return new ResponseEntity(response.statusCode(), response.body(), responseHeaders);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RequestException("request interrupted: " + url, e);
            } catch (Exception e) {
                if (attempt < attempts && retryPolicy.retryOn(e)) {
                    pause();
                    continue;
                }
                throw new RequestException("request failed: " + method + " " + url, e);
            }
        }
    }

    /** Throws a RequestException for a status of 400 or above. */
    public void validateResponse(ResponseEntity entity) {
        if (entity.getStatusCode() >= 400) {
            throw new RequestException("request failed with status " + entity.getStatusCode() + ": " + entity.getBody());
        }
    }

    private void pause() {
        try {
            Thread.sleep(retryPolicy.getInterval());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static class CommonHttpClientBuilder {
        private int connectionTimeOut = 30000;
        private int socketTimeOut = 60000;
        private SimpleRetryPolicy retryPolicy;

        public CommonHttpClientBuilder connectionTimeOut(int connectionTimeOut) {
            this.connectionTimeOut = connectionTimeOut;
            return this;
        }

        public CommonHttpClientBuilder socketTimeOut(int socketTimeOut) {
            this.socketTimeOut = socketTimeOut;
            return this;
        }

        /** Idle time of kept-alive connections; the JDK client applies its own (jdk.httpclient.keepalive.timeout). */
        public CommonHttpClientBuilder idleTimeout(long idleTimeout) {
            return this;
        }

        public CommonHttpClientBuilder retryPolicy(SimpleRetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public CommonHttpClient build() {
            return new CommonHttpClient(this);
        }
    }
}
