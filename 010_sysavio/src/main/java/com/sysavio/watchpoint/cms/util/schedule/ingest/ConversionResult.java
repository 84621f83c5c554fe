/*
 * Holds the outcome of one file conversion as a mutable bean: the file type, the title that
 * failed, an error message and a spec string.
 */
package com.sysavio.watchpoint.cms.util.schedule.ingest;

/**
 * Result of a file conversion.
 */
public class ConversionResult {

    public FileType fileType;

    public String failedTitle;

    public String errorMsg;

    public String spec;

    /**
     * Each field is public and also has a setter, so callers can write it either way; this
     * constructor leaves every field null.
     */
    public ConversionResult() {}
    
    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public String getFailedTitle() {
        return failedTitle;
    }

    public void setFailedTitle(String failedTitle) {
        this.failedTitle = failedTitle;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }
    
    
}
