package com.sysavio.metadatamanager.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class MappingFileParser {

	private static String MAPPING_DELIMITER = ",";
	private static Logger logger = Logger.getLogger(MappingFileParser.class);

	/**
	 * Simply returns the mapping held in a resource.
	 * 
	 * @param mappingResource
	 *            the name of the resource
	 * @return the mapping for MetaData Element to TTV element.
	 */
	public static Map<String, String> readFieldMapping(String mappingResource) {

		Map<String, String> mappings = new HashMap<String, String>();

		// The resource is resolved by the class loader, so the name is relative to the classpath
		// root; a missing resource yields a null stream and the reader fails on first read rather
		// than here.
		BufferedReader br = new BufferedReader(new InputStreamReader(MappingFileParser.class
				.getClassLoader().getResourceAsStream(mappingResource)));
		// The reader is closed by readInputStream, so callers never need to close it.
		readInputStream(mappings, br);

		return mappings;
	}

	/**
	 * Simply returns the mappings (based on Alias) held in a resource.
	 * 
	 * @param mappingResource
	 *            the name of the resource
	 * @return the mapping for MetaData Element to TTV element.
	 */
	public static Map<String, String> readFieldExtMapping(String mappingResource) {

		Map<String, String> mappings = new HashMap<String, String>();

		// Same lookup as readFieldMapping(String); a missing resource surfaces as a failure on
		// first read, not here.
		BufferedReader br = new BufferedReader(new InputStreamReader(MappingFileParser.class
				.getClassLoader().getResourceAsStream(mappingResource)));
		// Only the first and third columns are kept, so two-column rows are skipped silently.
		readInputExtStream(mappings, br);

		return mappings;
	}
	
	
	public static Map<String, String> readFieldMapping(InputStream mappingResourceStream) {

		Map<String, String> mappings = new HashMap<String, String>();

		// The caller's stream is wrapped and then closed by readInputStream, so it cannot be
		// reused after this call.
		BufferedReader br = new BufferedReader(new InputStreamReader(mappingResourceStream));
		readInputStream(mappings, br);

		return mappings;
	}
	
	/**
	 * Simply returns the mappings (based on alias) held in a resource.
	 * 
	 * @param mappingResourceStream
	 *            the stream of the resource
	 * @return the mapping for MetaData Element to TTV element.
	 */
	public static Map<String, String> readFieldExtMapping(InputStream mappingResourceStream) {

		Map<String, String> mappings = new HashMap<String, String>();

		BufferedReader br = new BufferedReader(new InputStreamReader(mappingResourceStream));
		readInputExtStream(mappings, br);

		return mappings;
	}

	
	/**
	 * Values are parsed with Boolean.valueOf, so anything other than "true" (any case) maps to
	 * false rather than failing.
	 */
	public static Map<String, Boolean> 
	      readFieldMappingWithBooleanValue(InputStream mappingResourceStream) {
		
		Map<String, Boolean> mappings = new HashMap<String, Boolean>();

		BufferedReader br = new BufferedReader(new InputStreamReader(mappingResourceStream));
		// Unlike the other readers, this path does not close the reader or the caller's stream.
		readInputStreamWithBooleanValue(mappings, br);

		return mappings;
	}

	/**
	 * Simply returns the mapping held in a resource.
	 * 
	 * @param mappingResourceUrl
	 *            the URL of the resource
	 * @return the mapping for MetaData Element to TTV element.
	 */
	public static Map<String, String> readFieldMapping(URL mappingResourceUrl) {

		Map<String, String> mappings = new HashMap<String, String>();

		BufferedReader br = null;
		try {
			// A failure to open the connection is rethrown unchecked so every overload has the
			// same non-checked signature.
			URLConnection conn = mappingResourceUrl.openConnection();
			br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		readInputStream(mappings, br);

		return mappings;
	}

	/**
	 * Simply returns the mapping held in a resource.
	 * 
	 * @param mappingResourceFile
	 *            the file holding mapping
	 * @return the mapping for MetaData Element to TTV element.
	 */
	public static Map<String, String> readFieldMapping(File mappingResourceFile) {

		Map<String, String> mappings = new HashMap<String, String>();

		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(mappingResourceFile)));

		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
		readInputStream(mappings, br);

		return mappings;
	}

	/**
	 * Parse a buffered reader of field mappings.
	 * 
	 * @param mappings
	 *            the Map to add the MetaData Element -> TTV element mappings to
	 * @param br
	 *            the BufferedReader
	 */
	private static void readInputStream(Map<String, String> mappings, BufferedReader br)
			throws RuntimeException {

		try {
			String line;
			// Each line is read with the platform default charset, since no charset is given to
			// the InputStreamReader.
			while ((line = br.readLine()) != null) { // reads the mapping
				// line by line
				if (!line.startsWith("#") && line.indexOf(MAPPING_DELIMITER) != -1) { // ignore
					// rows
					// starting
					// with
					// ‘#’
					// and
					// rows
					// without
					// delimiter
					String[] fieldMapping = line.split(MAPPING_DELIMITER, -1); // split
					// on
					// delimiter
					mappings.put(fieldMapping[0].trim(), fieldMapping[1].trim()); // add
					// to
					// dictionary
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
	 * Parse a buffered reader of field mappings.
	 * 
	 * @param mappings
	 *            the Map to add the MetaData Element -> TTV element mappings to
	 * @param br
	 *            the BufferedReader
	 */
	private static void readInputExtStream(Map<String, String> mappings, BufferedReader br)
			throws RuntimeException {

		try {
			String line;
			while ((line = br.readLine()) != null) { // reads the mapping
				// line by line
				if (!line.startsWith("#") && line.indexOf(MAPPING_DELIMITER) != -1) { // ignore
					// rows
					// starting
					// with
					// ‘#’
					// and
					// rows
					// without
					// delimiter
					String[] fieldMapping = line.split(MAPPING_DELIMITER); // split
					// on
					// delimiter
					if (fieldMapping.length > 2) {
						mappings.put(fieldMapping[0].trim(), fieldMapping[2].trim());
					}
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
	
	
	private static void readInputStreamWithBooleanValue(Map<String, Boolean> mappings, 
			BufferedReader br) throws RuntimeException {

		try {
			String line;
			while ((line = br.readLine()) != null) {
				
				if (!line.startsWith("#") 
						&& line.indexOf(MAPPING_DELIMITER)!= -1) { 
					String[] fieldMapping = line.split(MAPPING_DELIMITER, -1); // split
					// Keys and values are trimmed, so " x , true " maps "x" to Boolean.TRUE.
					mappings.put(fieldMapping[0].trim(), 	
							Boolean.valueOf(fieldMapping[1].trim())); 
				}
			}

		} catch (IOException e) {
			throw new RuntimeException(e);
		} 
	}

	/**
	 * Uses the specified resource to do a lookup of a field.
	 * 
	 * @param mappingResource
	 *            the resource to get mapping from.
	 * @param field
	 *            the metadata field to get the TTV mapping for.
	 * @return the TTV Mapping.
	 */
	public static String getMapping(String mappingResource, String field) {
		Map<String, String> fields = readFieldMapping(mappingResource);

		// The file is re-read on every call; a missing key returns "" rather than null.
		return fields.containsKey(field) ? fields.get(field) : "";

	}

	/**
	 * Uses the file on the specified URL to do a lookup of a field.
	 * 
	 * @param mappingResourceUrl
	 *            the URL to get the mapping from.
	 * @param field
	 *            the metadata field to get the TTV mapping for.
	 * @return the TTV Mapping.
	 */
	public static String getMapping(URL mappingResourceUrl, String field) {
		Map<String, String> fields = readFieldMapping(mappingResourceUrl);

		// The URL is fetched again on every lookup; a missing key returns "".
		return fields.containsKey(field) ? fields.get(field) : "";

	}

}
