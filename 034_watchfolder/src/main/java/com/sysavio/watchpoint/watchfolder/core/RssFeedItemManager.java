/*
 * Tracks feed item ids with their publish dates, persisted as "id#@#date" lines in one file. The
 * constructor loads that file through add, so a repeated id keeps its latest date, then clears the
 * change flag so loading alone causes no rewrite. add and remove mark changes; save first drops
 * entries older than a cutoff and writes only when something changed. A second file holds a single
 * latest-publish-date line, written and read separately.
 */
package com.sysavio.watchpoint.watchfolder.core;

import com.sysavio.watchpoint.watchfolder.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RssFeedItemManager {
    private final static Logger logger = Logger.getLogger(RssFeedItemManager.class);
    public final static String SEPARATOR = "#@#";

    public final static String LATEST_PUBLISH_DATE = "LatestPublishDate";
    private String persitenceFileName;
    private String publishDateFileName;
    // <itemID, publishDate>
    private Map<String, Long> items;
    private boolean isUpdated;

    public RssFeedItemManager(String persitenceFileName, String publishDateFileName) {
        this.persitenceFileName = persitenceFileName;
        this.publishDateFileName = publishDateFileName;
        this.items = new HashMap<>();
        load();
        this.isUpdated = false;
    }

    public boolean add(String id, long publishDate) {
        Long currentValue = items.getOrDefault(id, null);
        // A date equal to or older than the stored one is rejected: with 100 stored, add(id, 100)
        // returns false and add(id, 150) replaces it.
        if (currentValue != null && currentValue >= publishDate) {
            return false;
        }

        items.put(id, publishDate);
        isUpdated = true;
        return true;
    }

    public boolean remove(String id) {
        if (items.remove(id) != null) {
            isUpdated = true;
            return true;
        } else {
            return false;
        }
    }

    public void save(long publishDate) {
        cleanup(publishDate);
        if (isUpdated) {
            logger.debug(items.size() + " entries saved in " + persitenceFileName);
            FileUtils.writeLinesToFile(toLines(), persitenceFileName);
        }
    }

    public void writeLatestPublishDate(long publishDate) {
        // Zero or negative dates are never written, matching the 0 that readLatestPublishDate
        // returns when nothing is stored.
        if (publishDate > 0) {
            FileUtils.writeStringToFile(LATEST_PUBLISH_DATE + SEPARATOR + publishDate, publishDateFileName);
        }
    }

    public long readLatestPublishDate() {
        List<String> lines = FileUtils.readLinesToList(publishDateFileName);
        for (String line : lines) {
            // The separator is used as a regex, but its characters have no special meaning; an id
            // containing it gives more than two fields and the line is skipped.
            String[] attributes = line.split(SEPARATOR);
            if (attributes.length == 2) {
                if (LATEST_PUBLISH_DATE.equals(attributes[0])) {
                    return Long.parseLong(attributes[1]);
                }
            }
        }
        return 0L;
    }

    private void load() {
        List<String> lines = FileUtils.readLinesToList(persitenceFileName);

        for (String line : lines) {
            String[] attributes = line.split(SEPARATOR);
            if (attributes.length == 2) {
                // A non-numeric date throws NumberFormatException, stopping the load from the
                // constructor.
                add(attributes[0], Long.parseLong(attributes[1]));
            } else {
                logger.error("Invalid line (" + line + ") found in " + persitenceFileName);
            }
        }
    }

    private void cleanup(long publishDate) {
        int countBeforeCleanup = items.size();
        // Strictly older entries go: cleanup(120) removes an entry dated 100 and keeps one dated
        // 120 or 150.
        items.entrySet().removeIf(entry -> entry.getValue() < publishDate);
        if (items.size() < countBeforeCleanup) {
            isUpdated = true;
            logger.debug((countBeforeCleanup - items.size()) + " old entries cleaned with publish date < " + publishDate);
        }
    }

    private List<String> toLines() {
        List<String> lines = new ArrayList<>();
        for(Map.Entry<String, Long> entry : items.entrySet()) {
            lines.add(entry.getKey() + SEPARATOR + entry.getValue());
        }
        return lines;
    }

}
