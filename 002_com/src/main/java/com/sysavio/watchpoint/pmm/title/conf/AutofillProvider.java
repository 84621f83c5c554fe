/*
 * Pairs the name shown for a provider with a class name; sorting compares display names ignoring
 * case, and a null name is treated as empty.
 */
package com.sysavio.watchpoint.pmm.title.conf;

/**
 * A class that fills in metadata values, with the name shown for it. Providers sort by that name.
 */
public class AutofillProvider implements Comparable<AutofillProvider> {

    private String displayName;

    private String javaClass;

    public AutofillProvider() {
    }

    public AutofillProvider(String displayName, String javaClass) {
        this.displayName = displayName;
        this.javaClass = javaClass;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getJavaClass() {
        return javaClass;
    }

    public void setJavaClass(String javaClass) {
        this.javaClass = javaClass;
    }

    @Override
    public int compareTo(AutofillProvider other) {
        // A null name counts as empty, so a provider with one sorts before any named provider and
        // ties with another null one; e.g. "alpha" sorts before "Beta" because case is ignored.
        String mine = displayName == null ? "" : displayName;
        String theirs = other.displayName == null ? "" : other.displayName;
        return mine.compareToIgnoreCase(theirs);
    }

    @Override
    public String toString() {
        // Missing fields print as null, e.g. "null (a.B)".
        return displayName + " (" + javaClass + ")";
    }
}
