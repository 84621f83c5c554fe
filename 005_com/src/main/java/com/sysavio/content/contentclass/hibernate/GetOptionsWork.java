/*
 * A Hibernate Work that reads the metadata XML of every content class over plain JDBC. For each
 * field path, it collects the field's option values mapped to display names, merged across all
 * classes and assets. The caller runs execute through the session and then reads the result from
 * getFieldsWithOptions. Results build up in fieldsMap across calls, so one fresh instance is
 * needed per scan.
 */
package com.sysavio.content.contentclass.hibernate;

import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.jdbc.Work;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class GetOptionsWork implements Work {
    private final Logger log = LoggerFactory.getLogger(GetOptionsWork.class);
    private final Map<String, Map<String, String>> fieldsMap = new HashMap<>();

    /**
     * Returns the live internal map, not a copy.
     */
    public Map<String, Map<String, String>> getFieldsWithOptions() {
        return fieldsMap;
    }

    @Override
    public void execute(Connection con) throws SQLException {
        // The statement and result set are closed here; the connection is left open because the
        // session lends it.
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select data from pmm_content_class")) {
            while (rs.next()) {
                String xml = rs.getString(1);
                // A row that fails to parse is logged and skipped, so one bad row does not stop
                // the scan. Null columns are skipped silently.
                try {
                    if (xml != null) {
                        ContentClassMetadata metadata = ContentClassHibernateFactory.parseMetadata(xml);
                        processContentClass(metadata);
                    }
                } catch (Exception ex) {
                    log.error("parse metadata failed:", ex);
                }
            }
        }
    }


    private void processContentClass(ContentClassMetadata metadata) {
        if (metadata == null) {
            return;
        }
        Collection<ContentClassAsset> assets = metadata.getAssetList();
        if (assets == null) {
            return;
        }

        for (ContentClassAsset asset : assets) {
            Collection<ContentClassField> fields = asset.getFieldList();
            if (fields == null) continue;
            processFields(fields);
        }
    }

    private void processFields(Collection<ContentClassField> fields) {
        for (ContentClassField field : fields) {
            List<ContentClassOption> options = field.getOptions();
            // Fields without options are skipped, so the result never holds an empty option map
            // for them.
            if (CollectionUtils.isEmpty(options)) continue;
            String xpath = field.getPath();
            // add options if not exist
            Map<String, String> optionMap = fieldsMap.computeIfAbsent(xpath, k -> new HashMap<>(options.size()));
            for (ContentClassOption option : options) {
                String value = option.getValue();
                // The first display name seen for a value wins. If one class maps "x" to "X One"
                // and a later row maps "x" to "Ex", "X One" is kept, so the result depends on row
                // order.
                optionMap.computeIfAbsent(value, k -> option.getDisplayName());
            }

        }
    }
}
