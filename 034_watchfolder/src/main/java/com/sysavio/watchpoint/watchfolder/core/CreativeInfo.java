/*
 * Describes an ad creative, carrying its ad id and VAST preview URL alongside the FileInfo name.
 * It also holds a media-files string and a success flag that callers set after construction.
 */
package com.sysavio.watchpoint.watchfolder.core;

import java.util.Objects;

public class CreativeInfo extends FileInfo {
  private final String adId;
  private final String vastPreviewUrl;

  private String mediaFiles;
  private boolean isSuccessed;

  public CreativeInfo(String adId, String name, String vastPreviewUrl) {
    // A creative is not a file on disk, so size and time are zero, the path is null and the type
    // is OTHER.
    super(name, 0, 0, null, FileType.OTHER);
    this.adId = adId;
    this.vastPreviewUrl = vastPreviewUrl;
  }

  public String getAdId() {
    return adId;
  }

  public String getVastPreviewUrl() {
    return vastPreviewUrl;
  }

  public String getMediaFiles() {
    return mediaFiles;
  }

  public void setMediaFiles(String mediaFiles) {
    this.mediaFiles = mediaFiles;
  }

  public boolean isSuccessed() {
    return isSuccessed;
  }

  public void setSuccessed(boolean isSuccessed) {
    this.isSuccessed = isSuccessed;
  }

  @Override
  public String toString() {
    return "id: " + getAdId() + ", name:" + getName() + ", vastPreviewUrl:" + getVastPreviewUrl()
        + ", isSuccessed: "
        + isSuccessed();
  }

  /**
   * Equality and the hash use only adId, name and vastPreviewUrl, so setting mediaFiles or the
   * success flag never changes how an instance matches in a hash set.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CreativeInfo fileInfo = (CreativeInfo) o;
    return getAdId().equals(fileInfo.getAdId())
        && getName().equals(fileInfo.getName())
        && getVastPreviewUrl().equals(fileInfo.getVastPreviewUrl());
  }

  @Override
  public int hashCode() {
    return Objects.hash(getAdId(), getName(),
        getVastPreviewUrl());
  }
}
