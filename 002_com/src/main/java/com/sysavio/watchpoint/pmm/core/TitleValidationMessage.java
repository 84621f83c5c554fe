/*
 * One validation finding with a severity type, a code and a text, plus an asset type, field xpath,
 * display id and email-notify flag that are set through setters. createMessage and
 * createErrorAssetMessage are shorthand constructors; the second fixes the type to Error and also
 * sets the asset type. toString joins the parts into one readable line.
 */
package com.sysavio.watchpoint.pmm.core;

import java.io.Serializable;

/**
 * One finding of title validation: its type, a code naming the check, the message text and, for
 * asset findings, the asset type, the field xpath and the file that the finding is about.
 */
public class TitleValidationMessage implements Serializable {

    private static final long serialVersionUID = 5240893412245716630L;

    /**
     * The constants are mixed case, so toString prints them as "Error", "Warning" and "Info".
     */
    public enum Type {
        Error,
        Warning,
        Info
    }

    private Type type;

    private String code;

    private String message;

    private String assetType;

    private String fieldXPath;

    private String displayId;

    /**
     * Defaults to false; its accessors are named getIsEmailNotify and setIsEmailNotify.
     */
    private boolean isEmailNotify;

    public TitleValidationMessage() {
    }

    public TitleValidationMessage(Type type, String code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    public static TitleValidationMessage createMessage(Type type, String code, String message) {
        return new TitleValidationMessage(type, code, message);
    }

    /**
     * An error about one asset of the title.
     */
    public static TitleValidationMessage createErrorAssetMessage(String assetType, String code, String message) {
        // Field xpath and display id stay null here; set them afterwards when the finding concerns
        // a particular field or file.
        TitleValidationMessage result = new TitleValidationMessage(Type.Error, code, message);
        result.setAssetType(assetType);
        return result;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public String getFieldXPath() {
        return fieldXPath;
    }

    public void setFieldXPath(String fieldXPath) {
        this.fieldXPath = fieldXPath;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public boolean getIsEmailNotify() {
        return isEmailNotify;
    }

    public void setIsEmailNotify(boolean isEmailNotify) {
        this.isEmailNotify = isEmailNotify;
    }

    @Override
    public String toString() {
        // Type Error, code "C1", asset type "video" and text "bad" give "Error C1 [video]: bad";
        // without an asset type the result is "Error C1: bad".
        return type + " " + code + (assetType != null ? " [" + assetType + "]" : "") + ": " + message;
    }
}
