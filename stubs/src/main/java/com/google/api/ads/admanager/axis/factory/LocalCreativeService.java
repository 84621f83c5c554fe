/* Stand-in for the Google Ad Manager client library (ad server): a plain stand-in that lets the watch folder run; it reaches no ad server.
   Its creative service holds the creatives of a network as files <admanager.creatives.root>/<network code>/<id>.properties
   (system property admanager.creatives.root, default /opt/sysavio/cms/admanager; keys creativeType, name, vastPreviewUrl,
   lastModifiedDateTime in ISO 8601) and answers a statement from them: WHERE terms "[NOT] field IN (:v)" and "field >= :v"
   joined by AND and OR (AND first), ORDER BY one field, LIMIT. */
package com.google.api.ads.admanager.axis.factory;

import com.google.api.ads.admanager.axis.utils.v202305.DateTimes;
import com.google.api.ads.admanager.axis.v202305.BaseVideoCreative;
import com.google.api.ads.admanager.axis.v202305.Creative;
import com.google.api.ads.admanager.axis.v202305.CreativePage;
import com.google.api.ads.admanager.axis.v202305.CreativeServiceInterface;
import com.google.api.ads.admanager.axis.v202305.DateTime;
import com.google.api.ads.admanager.axis.v202305.Statement;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LocalCreativeService implements CreativeServiceInterface {
    private static final Pattern QUERY = Pattern.compile(
            "(?is)(?:WHERE\\s+(.*?))?\\s*(?:ORDER BY\\s+(\\w+)(?:\\s+(ASC|DESC))?)?\\s*(?:LIMIT\\s+(\\d+))?");
    private static final Pattern TERM = Pattern.compile("(?i)(NOT\\s+)?(\\w+)\\s*(IN|>=|<=|=|>|<)\\s*\\(?\\s*:(\\w+)\\s*\\)?");

    private final File folder;

    LocalCreativeService(String networkCode) {
        this.folder = new File(System.getProperty("admanager.creatives.root", "/opt/sysavio/cms/admanager"), networkCode);
    }

    @Override
    public CreativePage getCreativesByStatement(Statement statement) throws RemoteException {
        Matcher query = QUERY.matcher(statement.getQuery().trim());
        if (!query.matches()) {
            throw new RemoteException("unsupported statement: " + statement.getQuery());
        }
        List<Held> found = new ArrayList<>();
        for (Held held : read()) {
            if (query.group(1) == null || matches(query.group(1), statement.getValues(), held)) {
                found.add(held);
            }
        }
        if (query.group(2) != null) {
            Comparator<Held> order = Comparator.comparing(h -> h.field(query.group(2)));
            found.sort("DESC".equalsIgnoreCase(query.group(3)) ? order.reversed() : order);
        }
        CreativePage page = new CreativePage();
        page.setTotalResultSetSize(found.size());
        int limit = query.group(4) == null ? found.size() : Math.min(found.size(), Integer.parseInt(query.group(4)));
        page.setResults(found.subList(0, limit).stream().map(h -> h.creative).toArray(Creative[]::new));
        return page;
    }

    private static boolean matches(String where, Map<String, Object> values, Held held) throws RemoteException {
        for (String any : where.trim().split("(?i)\\s+OR\\s+")) {
            boolean all = true;
            for (String term : any.trim().split("(?i)\\s+AND\\s+")) {
                all &= holds(term.trim(), values, held);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static boolean holds(String term, Map<String, Object> values, Held held) throws RemoteException {
        Matcher m = TERM.matcher(term);
        if (!m.matches() || !values.containsKey(m.group(4))) {
            throw new RemoteException("unsupported or unbound term: " + term);
        }
        Comparable<Object> field = held.field(m.group(2));
        Object value = values.get(m.group(4));
        boolean result;
        if ("IN".equalsIgnoreCase(m.group(3))) {
            result = ((Collection<?>) value).stream().anyMatch(v -> String.valueOf(v).equals(String.valueOf(field)));
        } else {
            int c = field.compareTo(value instanceof DateTime ? (Object) ((DateTime) value).getValue().getMillis() : value);
            switch (m.group(3)) {
                case ">=": result = c >= 0; break;
                case "<=": result = c <= 0; break;
                case ">": result = c > 0; break;
                case "<": result = c < 0; break;
                default: result = c == 0;
            }
        }
        return m.group(1) == null ? result : !result;
    }

    private List<Held> read() throws RemoteException {
        List<Held> held = new ArrayList<>();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".properties"));
        if (files == null) {
            return held;
        }
        for (File file : files) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            } catch (IOException e) {
                throw new RemoteException("cannot read creative " + file, e);
            }
            BaseVideoCreative creative = new BaseVideoCreative();
            creative.setId(Long.valueOf(file.getName().substring(0, file.getName().length() - ".properties".length())));
            creative.setName(p.getProperty("name"));
            creative.setVastPreviewUrl(p.getProperty("vastPreviewUrl"));
            creative.setLastModifiedDateTime(DateTimes.toDateTimeWithTimeZone(p.getProperty("lastModifiedDateTime")));
            held.add(new Held(creative, p.getProperty("creativeType")));
        }
        return held;
    }

    /** A creative with the type it was saved as (the type is its class in the client library). */
    private static final class Held {
        final BaseVideoCreative creative;
        final String type;

        Held(BaseVideoCreative creative, String type) {
            this.creative = creative;
            this.type = type;
        }

        @SuppressWarnings("unchecked")
        Comparable<Object> field(String name) {
            switch (name) {
                case "id": return (Comparable<Object>) (Comparable<?>) creative.getId();
                case "name": return (Comparable<Object>) (Comparable<?>) creative.getName();
                case "creativeType": return (Comparable<Object>) (Comparable<?>) type;
                case "lastModifiedDateTime": return (Comparable<Object>) (Comparable<?>) creative.getLastModifiedDateTime().getValue().getMillis();
                default: throw new IllegalArgumentException("unknown creative field " + name);
            }
        }
    }
}
