package com.sysavio.watchpoint.watchfolder.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * An utility class to provide file related utility methods.
 */
public class FileUtils {
	private static final Logger logger = Logger.getLogger(FileUtils.class);
	
	private static final String CHARSET = "UTF-8";
	
	private FileUtils() {
		
	}
	
	/**
	 * Reads a file into a String. This will use UTF-8 encoding 
	 * to read the contents from file into String
	 * 
	 * @param filePath path of the file
	 * @return the contents of the file as a String
	 * @see org.apache.commons.io.FileUtils#readFileToString(File, String)
	 */
	public static String readFileToString(String filePath) {
		try {
			File file=new File(filePath);
			// A missing file, an empty file and a read failure all return "", so callers cannot
			// tell them apart.
			if(!file.exists()){
				return "";
			}
			return org.apache.commons.io.FileUtils.readFileToString(new File(filePath), CHARSET);
		} catch (IOException e) {
			logger.error("Fail to read content from file " + filePath, e);
		}
		
		return "";
	}
	
	/**
	 * Reads the contents of a file line by line to a List of Strings.
	 * The file is always closed. This will use UTF-8 encoding to read 
	 * the contents from file
	 * 
	 * @param filePath the file filePath to read
	 * @return the list of Strings representing each line in the file
	 * @see org.apache.commons.io.FileUtils#readLines(File, String)
	 */
	public static List<String> readLinesToList(String filePath) {
		try {
			File file  = new File(filePath);
			// A missing file or a read failure returns Collections.emptyList(), which cannot be
			// modified.
			if(file.exists()) {
				return org.apache.commons.io.FileUtils.readLines(new File(filePath), CHARSET);
			}
		} catch (IOException e) {
			logger.error("Fail to read lines from file " + filePath, e);
		}
		 
		return Collections.emptyList();
	}
	
	/**
	 * Writes a String to a file creating the file 
	 * if it does not exist. The parent directories of the file will be
	 * created if they do not exist.
	 * 
	 * @param content the content to write to the file
	 * @param filePath the file to write
	 * @see org.apache.commons.io.FileUtils#writeStringToFile(File, String, String) 
	 */
	public static void writeStringToFile(String content, String filePath) {
		try {
			// Existing content is replaced, not appended.
			org.apache.commons.io.FileUtils.writeStringToFile(new File(filePath), content, CHARSET);
		} catch (IOException e) {
			logger.error("Fail to write content [" + content + "] to file " + filePath, e);
		}
	}
	
	/**
	 * Appends Lines to a file.
	 * @param lines The lines to append
	 * @param filePath the file to write
	 */
	public static void appendLinesToFile(List<String> lines, String filePath) {
		try {
			// The true flag appends. The file is created if it is absent.
			org.apache.commons.io.FileUtils.writeLines(new File(filePath), CHARSET, lines, true);
		} catch (IOException e) {
			logger.error("Fail to append lines [" + lines + "] to file " + filePath, e);
		}
	}
	
	/**
	 * Writes Lines to a file overwriting the content. 
	 * 
	 * @param lines the lines to write
	 * @param filePath the file to write
	 * @see org.apache.commons.io.FileUtils#writeLines(File, String, Collection)
	 */
	public static void writeLinesToFile(List<String> lines, String filePath) {
		try {
			org.apache.commons.io.FileUtils.writeLines(new File(filePath), CHARSET, lines, false);
		} catch (IOException e) {
			logger.error("Fail to write lines [" + lines + "] to file " + filePath, e);
		}
	}	
	
	/**
	 * Remove specified lines from a file.
	 * @param lines
	 * @param filePath
	 */
	public static void removeLinesFromFile(List<String> lines, String filePath) {
		try {
			// removeAll drops every occurrence of each given line. If the file is missing, nothing
			// is removed and an empty file is written.
			List<String> allLines = new File(filePath).exists()
					? org.apache.commons.io.FileUtils.readLines(new File(filePath), CHARSET)
					: readLinesToList(filePath);
			allLines.removeAll(lines);
			// This call overwrites the file with the remaining lines.
			org.apache.commons.io.FileUtils.writeLines(new File(filePath), CHARSET, allLines);	
		} catch (IOException e) {
			logger.error("Fail to remove lines [" + lines + "] from file " + filePath, e);
		}
	
	}	
	
	/**
	 * Reads properties from a file
	 * 
	 * @param filePath
	 */
	public static Properties readProperties(String filePath) {
		Properties props = new Properties();
		// Properties.load reads ISO-8859-1, unlike the UTF-8 used by the other methods. A missing
		// or unreadable file yields empty Properties, and the failure is only logged.
		try (FileInputStream fileInputStream=org.apache.commons.io.FileUtils.openInputStream(new File(filePath))){
			props.load(fileInputStream);
		} catch (IOException e) {
			logger.error("Fail to load properties from file " + filePath, e);
		}
		
		return props;
	
	}	
	
}
