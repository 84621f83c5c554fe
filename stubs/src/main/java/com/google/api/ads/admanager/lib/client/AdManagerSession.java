/* Stand-in for the Google Ad Manager client library (ad server): a plain stand-in that lets the watch folder run; it reaches no ad server. */
package com.google.api.ads.admanager.lib.client;

import com.google.api.ads.common.lib.exception.ValidationException;
import com.google.api.client.auth.oauth2.Credential;

public class AdManagerSession {
    private final String networkCode;
    private final String applicationName;

    private AdManagerSession(Builder builder) {
        this.networkCode = builder.networkCode;
        this.applicationName = builder.applicationName;
    }

    public String getNetworkCode() { return networkCode; }
    public String getApplicationName() { return applicationName; }

    public static class Builder {
        private String networkCode;
        private String applicationName;

        public Builder withNetworkCode(String networkCode) { this.networkCode = networkCode; return this; }
        public Builder withApplicationName(String applicationName) { this.applicationName = applicationName; return this; }
        /**
         * The credential is ignored in this stub, unlike the Ad Manager library, whose builder
         * keeps it to authorize requests to the ad server.
         */
        public Builder withOAuth2Credential(Credential credential) { return this; }

        public AdManagerSession build() throws ValidationException {
            if (networkCode == null || applicationName == null) {
                throw new ValidationException("network code and application name are required");
            }
            return new AdManagerSession(this);
        }
    }
}
