/*
 * Serializable option with a display name and a stored value. Equality and hash cover both fields
 * and allow nulls, so options work in sets and as map keys.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.io.Serializable;
import java.util.Objects;

/**
 * One option of a variable: the name shown for it and the value stored.
 */
public class VariableOption implements Serializable {

    private static final long serialVersionUID = -7216620348801254212L;

    private String name;

    private String value;

    public VariableOption() {
    }

    public VariableOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /**
     * Changing name or value of an option already in a hash set changes its hash, so it can no
     * longer be found there.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also returns false for null and accepts subclasses.
        if (!(obj instanceof VariableOption)) {
            return false;
        }
        VariableOption other = (VariableOption) obj;
        // Both fields must match; e.g. ("Yes","Y") differs from ("Yes","y").
        return Objects.equals(name, other.name) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        // e.g. name "Yes" and value "Y" print "Yes=Y".
        return name + "=" + value;
    }
}
