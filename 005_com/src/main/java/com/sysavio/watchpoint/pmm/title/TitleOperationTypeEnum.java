/*
 * Names the operations recorded against a title; each constant's toString returns its display
 * text, which matches its name.
 */
package com.sysavio.watchpoint.pmm.title;

/**
 * Lists possible operations for a given title
 */
public enum TitleOperationTypeEnum {

    Created("Created"),
    Deleted("Deleted"),
    Ingested("Ingested"),
    Distributed("Distributed");

    private String text;

    TitleOperationTypeEnum(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }


}
