/*
 * Reads the metadata XML of every row in pmm_content_class over a raw JDBC connection supplied by
 * Hibernate. From it, it gathers the selectable options for each field path across all classes.
 * execute fills the map that getFieldsWithOptions returns, so the getter holds data only after the
 * work has run. Running the work again on the same instance merges into the same map.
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

public class GetOptionsWork implements Work {
	
	private Map<String, Map<String, String>> fieldsMap;
	
	public GetOptionsWork() {
		fieldsMap = new HashMap<String, Map<String, String>>();
	}
	
	public Map<String, Map<String, String>> getFieldsWithOptions() {
		return fieldsMap;
	}
	
	@Override
	public void execute(Connection con) throws SQLException {
		Statement st = null;
		ResultSet rs = null;
        try {
        	st = con.createStatement();
            rs = st.executeQuery("select data from pmm_content_class");
            while(rs.next()) {
    			String xml = rs.getString(1);
            	// A row whose XML fails to parse or process is skipped without notice, so one bad
            	// row does not stop the scan. SQL errors from the cursor still propagate.
            	try {
	    			if (xml != null) {
	    				ContentClassMetadata metadata = 
	    					ContentClassHibernateFactory.parseMetadata(xml);
	    				processContentClass(metadata);
	    			}
    			} catch (Exception ex) {
    				//nothing
    			}
            }
        }
        catch (SQLException ex){
        	throw ex;
        }
        finally {
        	try {
				if (rs != null) rs.close();
			} catch (Exception e) { }
        	try {
				if (st != null) st.close();
			} catch (Exception e) { }
        }
	}

/*** Process methods ***/
	
	private void processContentClass(ContentClassMetadata metadata) {
		if (metadata == null) return;
		Collection<ContentClassAsset> assets = metadata.getAssetList();
		if (assets == null) return;
		for (ContentClassAsset asset : assets) {
			Collection<ContentClassField> fields = asset.getFieldList();
			if (fields == null) continue;
			for (ContentClassField field : fields) {
				List<ContentClassOption> options = field.getOptions();
				if (options == null || options.isEmpty()) continue;
		
				String xpath = field.getPath();
				Map<String, String> optionMap = fieldsMap.get(xpath);
				if (optionMap == null) {
					optionMap = new HashMap<String, String>();
					fieldsMap.put(xpath, optionMap);
				}
				for (ContentClassOption option : options) {
					String value = option.getValue();
					// The first display name seen for a value is kept. If two classes both give
					// field "/a/b" the value "HD", only the label from the earlier row survives.
					if (!optionMap.containsKey(value)) {
						optionMap.put(value, option.getDisplayName());
					}
				}
			}
		}
	}
	

}
