/* Stand-in for the Google Ad Manager client library (ad server): a plain stand-in that lets the watch folder run; it reaches no ad server. */
package com.google.api.ads.admanager.axis.utils.v202305;

import com.google.api.ads.admanager.axis.v202305.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

public class StatementBuilder {
    private String where;
    private String orderBy;
    private Integer limit;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public StatementBuilder where(String where) { this.where = where; return this; }
    public StatementBuilder orderBy(String orderBy) { this.orderBy = orderBy; return this; }
    public StatementBuilder limit(int limit) { this.limit = limit; return this; }
    public StatementBuilder withBindVariableValue(String key, Object value) { values.put(key, value); return this; }

    public String buildQuery() {
        StringBuilder sb = new StringBuilder();
        if (where != null) sb.append("WHERE ").append(where);
        if (orderBy != null) sb.append(" ORDER BY ").append(orderBy);
        if (limit != null) sb.append(" LIMIT ").append(limit);
        return sb.toString().trim();
    }

    public Statement toStatement() {
        return new Statement(buildQuery());
    }
}
