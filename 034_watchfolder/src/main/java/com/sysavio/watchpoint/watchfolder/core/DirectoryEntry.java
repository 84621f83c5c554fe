/*
 * Holds one configured watch entry: the watched name, filter pattern, polling frequency, processor
 * class name, thread count, events, and the sequential and RSS flags. Extra settings live in a
 * string map of parameters. Convenience getters read known keys from that map, so their results
 * depend on whatever map was last set.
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
   * Starts as an empty mutable map, since the constructor never sets it; getParameterList returns
   * this same map, so callers can fill it directly.
   */
  private Map<String, String> parameterList = new HashMap<>();
  private int numThreads;
  private String events;
  private boolean isSequential;
  private boolean isRssFeed;

  /**
   * The processorClass argument is stored as processClass, and parameters are not taken here.
   */
  public DirectoryEntry(String name, String fileFilter, int frequency, String processorClass,
      int numThreads, String events, boolean isSequential, boolean isRssFeed) {
    this.name = name;
    this.fileFilter = fileFilter;
    this.frequency = frequency;
    this.processClass = processorClass;
    this.numThreads = numThreads;
    this.events = events;
    this.isSequential = isSequential;
    this.isRssFeed = isRssFeed;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getFileFilter() {
    return fileFilter;
  }

  public void setFileFilter(String fileFilter) {
    this.fileFilter = fileFilter;
  }

  public int getFrequency() {
    return frequency;
  }

  public void setFrequency(int frequency) {
    this.frequency = frequency;
  }

  public String getProcessClass() {
    return processClass;
  }

  public void setProcessClass(String processClass) {
    this.processClass = processClass;
  }

  @Override
  public String toString() {
    // Only name, filter, frequency, processor class and the sequential flag appear; threads,
    // events, the RSS flag and parameters are left out.
    return (name + " | " + fileFilter + " | " + frequency + " | " + processClass + " | " +
        isSequential);
  }

  public int getNumThreads() {
    return numThreads;
  }

  public void setNumThreads(int numThreads) {
    this.numThreads = numThreads;
  }

  public String getEvents() {
    return events;
  }

  public void setEvents(String events) {
    this.events = events;
  }

  public Map<String, String> getParameterList() {
    return parameterList;
  }

  /**
   * Replaces the whole map, so every parameter getter below then reads from the new map.
   */
  public void setParameterList(Map<String, String> parameterList) {
    this.parameterList = parameterList;
  }

  public boolean isSequential() {
    return isSequential;
  }

  public void setSequential(boolean sequential) {
    this.isSequential = sequential;
  }

  public boolean isRssFeed() {
    return isRssFeed;
  }

  public void setRssFeed(boolean rssFeed) {
    this.isRssFeed = rssFeed;
  }

  public String getProviderId() {
    // getOrDefault with null gives the same result as get: null when the key is absent.
    return parameterList.getOrDefault("messageParameter.providerId", null);
  }

  public String getRssFeedId() {
    return parameterList.getOrDefault("rssFeedId", null);
  }

  /**
   * An absent key yields "0", so the batch size is 0; a value such as "25" gives 25, while a
   * non-numeric value throws NumberFormatException.
   */
  public int getRssFeedBatchSize() {
    return Integer.parseInt(parameterList.getOrDefault("rssFeedBatchSize", "0"));
  }

  public String getDownloadDir() {
    return parameterList.getOrDefault("downloadDir", null);
  }

  public String getAdiTags() {
    return parameterList.getOrDefault("adiTags", null);
  }

  public String getRssFeedVideoSourceDesc() {
    return parameterList.getOrDefault("rssFeedVideoSourceDesc", null);
  }

  public String getRssFeedVideoExtension() {
    return parameterList.getOrDefault("rssFeedVideoExtension", null);
  }

  public String getRssFeedImageExtension() {
    return parameterList.getOrDefault("rssFeedImageExtension", null);
  }
}
