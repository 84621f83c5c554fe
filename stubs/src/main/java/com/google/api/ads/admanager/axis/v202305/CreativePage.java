/* Stand-in for the Google Ad Manager client library (ad server): a plain stand-in that lets the watch folder run; it reaches no ad server. */
package com.google.api.ads.admanager.axis.v202305;

public class CreativePage {
    private Creative[] results;
    private int totalResultSetSize;

    public Creative[] getResults() { return results; }
    public void setResults(Creative[] results) { this.results = results; }
    public int getTotalResultSetSize() { return totalResultSetSize; }
    public void setTotalResultSetSize(int totalResultSetSize) { this.totalResultSetSize = totalResultSetSize; }
}
