/*
 * Request for registering a file against a title, passed to ITitleFileManager.registerFile. Each
 * setter returns this, so a request is built in one chain, for example new
 * TitleFileRequest().setTitleId(5).setAssetId(9).setFilePath(path). Fields left unset keep their
 * Java defaults, apart from the lookup key.
 */
package com.sysavio.watchpoint.pmm.title;

import java.io.Serializable;

public class TitleFileRequest implements Serializable {

    private static final long serialVersionUID = 1454545301413759893L;

    /**
     * Primitive ids, so an unset title or asset id reads as 0 rather than null.
     */
    private long titleId;
    private long assetId;
    private String filePath;
    /**
     * Defaults to "ORIGINAL" when setLookupKey is never called; passing null replaces the default
     * with null.
     */
    private String lookupKey = "ORIGINAL";
    private String originalFilePath;
    private String username;
    private String event;

    public long getTitleId() {
        return titleId;
    }

    public TitleFileRequest setTitleId(long titleId) {
        this.titleId = titleId;
        return this;
    }

    public long getAssetId() {
        return assetId;
    }

    public TitleFileRequest setAssetId(long assetId) {
        this.assetId = assetId;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public TitleFileRequest setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public TitleFileRequest setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
        return this;
    }

    public String getOriginalFilePath() {
        return originalFilePath;
    }

    public TitleFileRequest setOriginalFilePath(String originalFilePath) {
        this.originalFilePath = originalFilePath;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public TitleFileRequest setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getEvent() {
        return event;
    }

    public TitleFileRequest setEvent(String event) {
        this.event = event;
        return this;
    }
}
