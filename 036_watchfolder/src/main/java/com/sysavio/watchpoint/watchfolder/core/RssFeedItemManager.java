/*
 * Tracks seen feed items as id-to-publish-date entries and keeps a separate record of the latest
 * publish date, with an optional paging count. Items load from the persistence file at
 * construction, change through add and remove, and are written back by save. Save first drops
 * entries older than the given date and writes only if something changed. The publish-date file is
 * written and read on its own, as "LatestPublishDate#@#date" lines with an optional "#@#count"
 * field.
 */
package com.sysavio.watchpoint.watchfolder.core;

import com.sysavio.watchpoint.watchfolder.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RssFeedItemManager
{
    private static final Logger logger = Logger.getLogger(RssFeedItemManager.class);

    public static final String SEPARATOR = "#@#";
    public static final String LATEST_PUBLISH_DATE = "LatestPublishDate";

    private String persitenceFileName;
    private String publishDateFileName;
    private Map<String, Long> items;
    /**
     * Set by any change to items since construction; save relies on it to skip rewriting an
     * unchanged file.
     */
    private boolean isUpdated;

    public RssFeedItemManager(String persitenceFileName, String publishDateFileName)
    {
        this.persitenceFileName = persitenceFileName;
        this.publishDateFileName = publishDateFileName;
        items = new HashMap<>();
        load();
        // Reset after load because load goes through add, which marks the store changed even
        // though nothing new was seen.
        isUpdated = false;
    }

    public boolean add(String id, long publishDate)
    {
        // returns false when item is updated before, except if new publish date is newer
        Long currentValue = items.getOrDefault(id, null);
        // Example: with an id stored at 500, adding it at 500 or 400 returns false and keeps 500,
        // while adding it at 600 stores 600 and returns true.
        if (currentValue != null && currentValue >= publishDate)
        {
            return false;
        }

        items.put(id, publishDate);
        isUpdated = true;
        return true;
    }

    public boolean remove(String id)
    {
        if (items.remove(id) != null)
        {
            isUpdated = true;
            return true;
        }
        return false;
    }

    public void save(long publishDate)
    {
        // cleanup obsolete items
        cleanup(publishDate);

        // persist if data store was updated
        if (isUpdated)
        {
            logger.debug(items.size() + " entries saved in " + persitenceFileName);
            FileUtils.writeLinesToFile(toLines(), persitenceFileName);
        }
    }

    public void writeLatestPublishDate(long publishDate)
    {
        if (publishDate > 0)
        {
            FileUtils.writeStringToFile(LATEST_PUBLISH_DATE + SEPARATOR + publishDate, publishDateFileName);
        }
    }

    public void writeLatestPublishDate(long publishDate, int pagingItemCount)
    {
        // Written if either value is positive, so a zero date with count 25 still gives
        // "LatestPublishDate#@#0#@#25".
        if (publishDate > 0 || pagingItemCount > 0)
        {
            FileUtils.writeStringToFile(LATEST_PUBLISH_DATE + SEPARATOR + publishDate + SEPARATOR + pagingItemCount, publishDateFileName);
        }
    }

    public long readLatestPublishDate()
    {
        List<String> lines = FileUtils.readLinesToList(publishDateFileName);
        for (String line : lines)
        {
            String[] attributes = line.split(SEPARATOR);
            if (attributes.length >= 2 && LATEST_PUBLISH_DATE.equals(attributes[0]))
            {
                return Long.parseLong(attributes[1]);
            }
        }
        return 0;
    }

    public int readPagingItemCount()
    {
        List<String> lines = FileUtils.readLinesToList(publishDateFileName);
        for (String line : lines)
        {
            String[] attributes = line.split(SEPARATOR);
            // Needs exactly three fields, so a line from the one-argument overload yields 0 here,
            // while readLatestPublishDate still reads its date.
            if (attributes.length == 3 && LATEST_PUBLISH_DATE.equals(attributes[0]))
            {
                return Integer.parseInt(attributes[2]);
            }
        }
        return 0;
    }

    private void load()
    {
        List<String> lines = FileUtils.readLinesToList(persitenceFileName);
        for (String line : lines)
        {
            String[] attributes = line.split(SEPARATOR);
            // Lines without exactly two fields are logged and skipped. A non-numeric date throws
            // NumberFormatException out of the constructor, and duplicate ids keep the larger date
            // through add.
            if (attributes.length == 2)
            {
                add(attributes[0], Long.parseLong(attributes[1]));
            }
            else
            {
                logger.error("Invalid line (" + line + ") found in " + persitenceFileName);
            }
        }
    }

    private void cleanup(long publishDate)
    {
        int countBeforeCleanup = items.size();
        // Only strictly older entries go: after cleanup(500), an item at 499 is removed and one at
        // 500 stays.
        items.entrySet().removeIf(entry -> entry.getValue() < publishDate);
        if (items.size() < countBeforeCleanup)
        {
            isUpdated = true;
            logger.debug((countBeforeCleanup - items.size()) + " old entries cleaned with publish date < " + publishDate);
        }
    }

    private List<String> toLines()
    {
        List<String> lines = new ArrayList<>();
        // HashMap iteration order is unspecified, so the order of written lines can differ between
        // saves.
        for(Map.Entry<String, Long> entry : items.entrySet())
        {
            lines.add(entry.getKey() + SEPARATOR + entry.getValue());
        }
        return lines;
    }
}
