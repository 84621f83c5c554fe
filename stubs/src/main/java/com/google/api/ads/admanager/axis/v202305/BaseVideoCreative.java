/* Stand-in for the Google Ad Manager client library (ad server): a plain stand-in that lets the watch folder run; it reaches no ad server. */
package com.google.api.ads.admanager.axis.v202305;

public class BaseVideoCreative extends Creative {
    private String vastPreviewUrl;

    public String getVastPreviewUrl() { return vastPreviewUrl; }
    public void setVastPreviewUrl(String vastPreviewUrl) { this.vastPreviewUrl = vastPreviewUrl; }
}
