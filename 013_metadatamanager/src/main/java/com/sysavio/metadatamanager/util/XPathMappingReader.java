/*
 * Reads the XPathMapping.dat resource once, on the first getInstance call, into two maps: the
 * first comma-separated column mapped to the second, and the second mapped back to the first.
 * Lines starting with "#" or without a comma are skipped.
 */
package com.sysavio.metadatamanager.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class XPathMappingReader {
	
	private static String MAPPING_DELIMITER = ",";
	private static String xPathMappingFile = "XPathMapping.dat";
	private Map<String, String> ecmfXpathLookUp =  new HashMap<String, String>();
	private Map<String, String> ttvXpathLookUp  = new HashMap<String, String>();

	private static Logger logger = Logger.getLogger(XPathMappingReader.class);
	private static XPathMappingReader instance = null;
	
    /**
     * Synchronized so that concurrent first calls create and read only one instance.
     */
    public static synchronized XPathMappingReader getInstance() {
        if (instance == null) {
        	instance = new XPathMappingReader();
        }    
        return instance;
    }
    
    private XPathMappingReader() {
		BufferedReader br = new BufferedReader(new InputStreamReader(MappingFileParser.class
				.getClassLoader().getResourceAsStream(xPathMappingFile)));
		readInputStream(br);
	}
	
	private void readInputStream(BufferedReader br)
			throws RuntimeException {

		try {
			String line;
			while ((line = br.readLine()) != null) { 
				if (!line.startsWith("#") && line.indexOf(MAPPING_DELIMITER) != -1) { 
					String[] xpathMapping = line.split(MAPPING_DELIMITER); // split on delimiter
					// Split drops trailing empty strings, so "a," yields one element and is
					// skipped here; "a,b,c" keeps only a and b.
					if (xpathMapping.length < 2) {
						continue;
					}
					// add to both lookup directions
					ecmfXpathLookUp.put(xpathMapping[0].trim(), xpathMapping[1].trim());
					// A repeated key on a later line overwrites the earlier entry.
					ttvXpathLookUp.put(xpathMapping[1].trim(), xpathMapping[0].trim());
					
				}
			}

		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {

			try {
				// close the input stream
				if (br != null)
					br.close();
			} catch (Exception ex) {
				logger.error("Unable to close reader ", ex);
			}
		}
	}

	/**
	 * Returns the shared map itself, so changes made by a caller affect every user.
	 */
	public Map<String, String> getEcmfXpathLookUp() {
		return ecmfXpathLookUp;
	}

	public Map<String, String> getTtvXpathLookUp() {
		return ttvXpathLookUp;
	}
    

}
