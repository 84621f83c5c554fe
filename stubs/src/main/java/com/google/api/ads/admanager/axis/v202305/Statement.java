/* Stand-in for the Google Ad Manager client library (ad server): a plain stand-in that lets the watch folder run; it reaches no ad server. */
package com.google.api.ads.admanager.axis.v202305;

import java.util.Collections;
import java.util.Map;

public class Statement {
    private final String query;
    private final Map<String, Object> values;

    public Statement(String query) {
        this(query, Collections.emptyMap());
    }

    public Statement(String query, Map<String, Object> values) {
        this.query = query;
        this.values = values;
    }

    public String getQuery() {
        return query;
    }

    /** The bind variables of the query, by name (without the colon). */
    public Map<String, Object> getValues() {
        return values;
    }
}
