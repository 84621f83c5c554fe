/*
 * Pairs one media URL with its bitrate; AktaDocument.getBestVideoUrl compares these bitrates to
 * choose a URL.
 */
package com.sysavio.watchpoint.watchfolder.schema.json;

public class MediaUrl {

    private String media_url;
    /**
     * Primitive int, so an unset bitrate reads as 0.
     */
    private int bitrate;

    public MediaUrl() {

    }

    public String getMedia_url() {
        return media_url;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public String toString() {
        return "MediaUrl{" +
                "media_url='" + media_url + '\'' +
                ", bitrate='" + bitrate + '\'' +
                '}';
    }
}
