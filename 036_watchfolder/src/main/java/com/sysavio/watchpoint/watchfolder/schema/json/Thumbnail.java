package com.sysavio.watchpoint.watchfolder.schema.json;

/**
 * One thumbnail image of a JSON document.
 */
public class Thumbnail {

    private String url;

    public Thumbnail() {

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
