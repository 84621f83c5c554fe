/*
 * Holds the settings for one watched directory (name, file filter, polling frequency, processor
 * class name, thread count, events and two flags) plus a string-keyed parameter map. The
 * constructor sets the fixed fields. The parameter map starts empty and is filled through
 * getParameterList or replaced through setParameterList. The key getters at the end read
 * well-known keys from that map, returning null, a default, or a parsed number or boolean when a
 * key is absent.
 */
package com.sysavio.watchpoint.watchfolder.core;

import java.util.HashMap;
import java.util.Map;

public class DirectoryEntry {
    private String name;
    private String fileFilter;
    private int frequency;
    private String processClass;

    /**
     * The constructor never assigns this, so each entry starts with its own empty map; every key
     * getter reads whichever map is current here.
     */
    private Map<String, String> parameterList = new HashMap<>();
    private int numThreads;
    private String events;

    private boolean isSequential;
    private boolean isRssFeed;

    public DirectoryEntry(
        String name, String fileFilter, int frequency, String processorClass,
        int numThreads, String events, boolean isSequential, boolean isRssFeed)
    {
        this.name = name;
        this.fileFilter = fileFilter;
        this.frequency = frequency;
        this.processClass = processorClass;
        this.numThreads = numThreads;
        this.events = events;
        this.isSequential = isSequential;
        this.isRssFeed = isRssFeed;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getFileFilter()
    {
        return fileFilter;
    }

    public void setFileFilter(String fileEntry)
    {
        this.fileFilter = fileEntry;
    }

    public int getFrequency()
    {
        return frequency;
    }

    public void setFrequency(int frequency)
    {
        this.frequency = frequency;
    }

    public String getProcessClass()
    {
        return processClass;
    }

    public void setProcessClass(String processClass)
    {
        this.processClass = processClass;
    }

    @Override
    public String toString()
    {
        // Only name, filter, frequency, processor class and the sequential flag appear, e.g. "in |
        // *.xml | 30 | Proc | false".
        return name + " | " + fileFilter + " | " + frequency + " | " + processClass + " | " + isSequential;
    }

    public int getNumThreads()
    {
        return numThreads;
    }

    public void setNumThreads(int numThreads)
    {
        this.numThreads = numThreads;
    }

    public String getEvents()
    {
        return events;
    }

    public void setEvents(String events)
    {
        this.events = events;
    }

    /**
     * Returns the live map rather than a copy, so parameters a caller adds are seen at once by the
     * key getters below.
     */
    public Map<String, String> getParameterList()
    {
        return parameterList;
    }

    public void setParameterList(Map<String, String> parameterList)
    {
        this.parameterList = parameterList;
    }

    public boolean isSequential()
    {
        return isSequential;
    }

    public void setSequential(boolean isSequential)
    {
        this.isSequential = isSequential;
    }

    public boolean isRssFeed()
    {
        return isRssFeed;
    }

    public void setRssFeed(boolean isRssFeed)
    {
        this.isRssFeed = isRssFeed;
    }

    public String getProviderId()
    {
        // This key carries a "messageParameter." prefix, unlike the other keys read here.
        return parameterList.getOrDefault("messageParameter.providerId", null);
    }

    public String getRssFeedId()
    {
        return parameterList.getOrDefault("rssFeedId", null);
    }

    public int getRssFeedBatchSize()
    {
        // A missing key gives 0; a present but non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(parameterList.getOrDefault("rssFeedBatchSize", "0"));
    }

    public String getDownloadDir()
    {
        return parameterList.getOrDefault("downloadDir", null);
    }

    public String getAdiTags()
    {
        return parameterList.getOrDefault("adiTags", null);
    }

    public String getRssFeedVideoSourceDesc()
    {
        return parameterList.getOrDefault("rssFeedVideoSourceDesc", null);
    }

    public String getRssFeedVideoExtension()
    {
        return parameterList.getOrDefault("rssFeedVideoExtension", null);
    }

    public String getRssFeedImageExtension()
    {
        return parameterList.getOrDefault("rssFeedImageExtension", null);
    }

    public String getRssFeedFormat()
    {
        return parameterList.getOrDefault("rssFeedFormat", null);
    }

    public String getIngestFormat()
    {
        // Unlike the other string getters, this falls back to "ADI" rather than null when the key
        // is absent.
        return parameterList.getOrDefault("ingestFormat", "ADI");
    }

    public boolean skipContentDownload()
    {
        // Boolean.parseBoolean returns true only for "true" in any case, so a missing key or text
        // such as "yes" yields false.
        return Boolean.parseBoolean(parameterList.getOrDefault("skipContentDownload", null));
    }

    public boolean skipProcessorNotification()
    {
        return Boolean.parseBoolean(parameterList.getOrDefault("skipProcessorNotification", null));
    }

    public int getRssFeedRefetchCount()
    {
        // Parsed like the batch size: absent means 0, and non-numeric text throws
        // NumberFormatException.
        return Integer.parseInt(parameterList.getOrDefault("rssFeedRefetchCount", "0"));
    }
}
