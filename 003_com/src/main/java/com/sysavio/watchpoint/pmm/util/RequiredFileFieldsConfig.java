/*
 * Loads once the list of required field names from a classpath resource beside this class, one
 * name per line.
 */
package com.sysavio.watchpoint.pmm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RequiredFileFieldsConfig {
	
	private static final String CONFIG_FILE = "requiredFileFields.txt";
	
	private static RequiredFileFieldsConfig _instance;
		
	private List<String> requiredFields = new ArrayList<String>();
		
	
	private RequiredFileFieldsConfig() throws IOException {
		loadFile();
	}
	
	
	public static synchronized RequiredFileFieldsConfig getInstance() throws IOException {
		if (_instance == null) {
			// If loading throws IOException, _instance stays null and the next call retries.
			_instance = new RequiredFileFieldsConfig(); 
		}
		return _instance;
	}
	
	
	private void loadFile() throws IOException {	
		 // A missing resource gives a null stream, and InputStreamReader then throws
		 // NullPointerException.
		 try (BufferedReader br = new BufferedReader(new InputStreamReader(RequiredFileFieldsConfig.class.getResourceAsStream(CONFIG_FILE)))) {
		    String line;
		    while ((line = br.readLine()) != null) {			    	
		    	line = line.trim();
		    	// Checked after trimming: "  title " is kept as "title", while blank lines and "
		    	// # note" are skipped; duplicates are kept.
		    	if (!"".equals(line) && !line.startsWith("#")){
					requiredFields.add(line);
				}
		    }
		 }		
	}
	 
	
	public List<String> getRequiredFields() {
		// Returns the internal list itself, so a caller's changes alter the shared list.
		return requiredFields;
	}

}
