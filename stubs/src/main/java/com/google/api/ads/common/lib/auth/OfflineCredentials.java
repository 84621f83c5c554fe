/* Stand-in for the Google Ad Manager client library (ad server): a plain stand-in that lets the watch folder run; it reaches no ad server. */
package com.google.api.ads.common.lib.auth;

import com.google.api.ads.common.lib.exception.OAuthException;
import com.google.api.ads.common.lib.exception.ValidationException;
import com.google.api.client.auth.oauth2.Credential;
import java.io.File;

public class OfflineCredentials {
    public enum Api { AD_MANAGER }

    private final String jsonKeyFilePath;

    private OfflineCredentials(String jsonKeyFilePath) {
        this.jsonKeyFilePath = jsonKeyFilePath;
    }

    /** Needs the key file to exist; no token is fetched. */
    public Credential generateCredential() throws OAuthException {
        if (jsonKeyFilePath == null || !new File(jsonKeyFilePath).isFile()) {
            throw new OAuthException("service account key file not found: " + jsonKeyFilePath);
        }
        return new Credential();
    }

    public static class Builder {
        private String jsonKeyFilePath;

        public Builder forApi(Api api) { return this; }
        public Builder withJsonKeyFilePath(String path) { this.jsonKeyFilePath = path; return this; }

        public OfflineCredentials build() throws ValidationException {
            return new OfflineCredentials(jsonKeyFilePath);
        }
    }
}
