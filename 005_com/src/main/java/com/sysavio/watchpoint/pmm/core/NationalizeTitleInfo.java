/*
 * Mutable result of a nationalization: the constructor sets only the success flag.
 */
package com.sysavio.watchpoint.pmm.core;

/**
 * Result of nationalizing a title: whether it succeeded and, if not, why.
 */
public class NationalizeTitleInfo {

    private boolean successfulNationalization;
    /**
     * Null until setErrorMessage is called; nothing in this class ties it to the success flag.
     */
    private String errorMessage;

    public NationalizeTitleInfo(boolean successfulNationalization) {
        this.successfulNationalization = successfulNationalization;
    }

    public boolean isSuccessfulNationalization() {
        return successfulNationalization;
    }

    public void setSuccessfulNationalization(boolean successfulNationalization) {
        this.successfulNationalization = successfulNationalization;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
