/*
 * Serializable holder of a row id and one string with the usage value; it neither encrypts nor
 * decrypts, so callers must pass text already in encrypted form.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * The stored licence-token usage: one row whose value is the encrypted "count-lastQueryTime".
 */
public class TokenUsage implements Serializable {

    private static final long serialVersionUID = 577985640185383896L;

    private Long id;
    /**
     * Kept exactly as passed to the setter.
     */
    private String encryptedTokenUsage;

    public TokenUsage() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEncryptedTokenUsage() {
        return encryptedTokenUsage;
    }

    public void setEncryptedTokenUsage(String encryptedTokenUsage) {
        this.encryptedTokenUsage = encryptedTokenUsage;
    }

}
