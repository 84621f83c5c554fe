/*
 * Reads the required field names from the requiredFileFields.txt resource in this class's package
 * into a lazily created singleton list, kept in file order with duplicates retained.
 */
package com.sysavio.watchpoint.pmm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RequiredFileFieldsConfig {
	
	private static final String CONFIG_FILE = "requiredFileFields.txt";
	
	private List<String> requiredFields;
	
	private static RequiredFileFieldsConfig instance;
	
	private RequiredFileFieldsConfig() throws IOException {
		requiredFields = new ArrayList<>();
		loadFile();
	}
	
	public static synchronized RequiredFileFieldsConfig getInstance() throws IOException {
		if(instance == null) {
			// If loading throws, instance stays null and the next call reads the file again.
			instance = new RequiredFileFieldsConfig();
		}
		
		return instance;
	}
	
	private void loadFile() throws IOException {
		// A missing resource yields a null stream, which makes the InputStreamReader constructor
		// throw NullPointerException.
		try(BufferedReader br = new BufferedReader(new InputStreamReader(RequiredFileFieldsConfig.class.getResourceAsStream(CONFIG_FILE)))){
			String str = null;
			
			// blank lines and lines starting with '#' are skipped
			while( (str = br.readLine()) != null) {
				str = str.trim();
				if(!"".equals(str) && !str.startsWith("#")) {
					requiredFields.add(str);
				}
			}
		}
	}
	
	public List<String> getRequiredFields() {
		// Returns the live list, so changes by a caller alter the shared copy.
		return requiredFields;
	}
}
