/* Stand-in for the Google Ad Manager client library (ad server): a plain stand-in that lets the watch folder run; it reaches no ad server. */
package com.google.api.ads.admanager.axis.v202305;

public class Creative {
    private Long id;
    private String name;
    private DateTime lastModifiedDateTime;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public DateTime getLastModifiedDateTime() { return lastModifiedDateTime; }
    public void setLastModifiedDateTime(DateTime lastModifiedDateTime) { this.lastModifiedDateTime = lastModifiedDateTime; }
}
