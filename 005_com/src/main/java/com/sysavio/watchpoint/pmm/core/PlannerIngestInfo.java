package com.sysavio.watchpoint.pmm.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of ingesting a program list or planners: the ids of the titles saved.
 */
public class PlannerIngestInfo {

    private final List<String> savedTitles = new ArrayList<>();

    public void addSavedTitle(Long titleId) {
        savedTitles.add(String.valueOf(titleId));
    }

    /** The saved title ids, comma separated. */
    public String getSavedTitles() {
        return String.join(",", savedTitles);
    }
}
