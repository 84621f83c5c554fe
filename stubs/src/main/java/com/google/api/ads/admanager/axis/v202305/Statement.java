/* Stand-in for the Google Ad Manager client library (ad server): a plain stand-in that lets the watch folder run; it reaches no ad server. */
package com.google.api.ads.admanager.axis.v202305;

public class Statement {
    private final String query;

    public Statement(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
