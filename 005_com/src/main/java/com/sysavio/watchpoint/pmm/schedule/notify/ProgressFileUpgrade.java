/*
 * Converts a legacy progress XML file into the flat settings read by the notification generators.
 * Calls must run in order: setFileName and setCMSBaseConfFolder, then needsUpgrade, which resolves
 * and stores the file, then upgrade, which parses it into a map, then upgradeApplied, which
 * renames it. Calling upgrade before needsUpgrade leaves the file null, so parsing fails and
 * surfaces as ScheduleRuntimeException. After the rename, needsUpgrade returns false, so the
 * conversion runs once.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.metadatamanager.util.XPathTranslator;
import com.sysavio.neptune.configuration.service.INeptuneUpgradeSettings;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProgressFileUpgrade implements INeptuneUpgradeSettings {

	/**
	 * Absolute when it starts with a slash or backslash, otherwise relative to confFolder.
	 */
	String fileName = null;
	
	String confFolder = null;
	
	/**
	 * Set by needsUpgrade and then read by upgrade and upgradeApplied.
	 */
	File file = null;
	
	private static final Logger logger = Logger.getLogger(ProgressFileUpgrade.class);
	
	public ProgressFileUpgrade() {
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.neptune.configuration.service.INeptuneUpgradeSettings#needsUpgrade()
	 */
	public boolean needsUpgrade() {
		
		// Example: "pmm/progress.xml" with conf folder "/opt/conf" resolves to
		// "/opt/conf/pmm/progress.xml". A Windows drive path does not start with either character,
		// so it is joined under confFolder.
		if( (fileName.startsWith("/")) || (fileName.startsWith("\\")) ) {
			file = new File(fileName);
		}
		else {
			file = new File(confFolder, fileName);
		}
		
		return file.exists();
	}

	/* (non-Javadoc)
	 * @see com.sysavio.neptune.configuration.service.INeptuneUpgradeSettings#setCMSBaseConfFolder(java.lang.String)
	 */
	public void setCMSBaseConfFolder(String confFolder) {
		this.confFolder = confFolder;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.neptune.configuration.service.INeptuneUpgradeSettings#setFileName(java.lang.String)
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Get the value of a node
	 * @param document
	 *         The Xml document
	 * @param nodePath
	 *          XPath expression
	 * @return {@link String} text content of the node, or null if not found
	 * @throws Exception 
	 */
	private String getValue(Document document, final String nodePath) throws Exception {
		XPath xpath = XPathFactory.newInstance().newXPath();
		Node node;
		// NODE mode returns the first match in document order, so repeated elements after it are
		// ignored.
		node = (Node) xpath.evaluate(nodePath, document, XPathConstants.NODE);
		if (node != null) {
			return node.getTextContent();
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.neptune.configuration.service.INeptuneUpgradeSettings#upgrade()
	 */
	public Map<String, String> upgrade() {
		// Insertion order is kept, so the logged map lists keys in the order they are put.
		Map<String, String> properties = new LinkedHashMap<String, String>();
		String metadataFieldname = null, metadataFieldType = null;
		/* Pick up the metadata name and type from the file for backward compatibility */
		String fieldNamePath = "//variable/name";
		String fieldTypePath = "//variable/type";
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			Document document = factory.newDocumentBuilder().parse(file);
			XPath xpath = XPathFactory.newInstance().newXPath();
			// Each status element of the planner schedule is visited; its name and offset children
			// are read as strings.
			String path = "//schedule[@type='planner']/status";
			logger.debug("Path " + path);
			NodeList nodes = (NodeList) xpath.evaluate(path, document, XPathConstants.NODESET);
			String status= null, offset = null;
			// Each pass overwrites offset, so only the last status's offset is kept. With no
			// matches the value stays null, and a status without an offset child gives "".
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				status = (String)xpath.evaluate("name", node, XPathConstants.STRING);
				offset = (String)xpath.evaluate("offset", node, XPathConstants.STRING);
				logger.debug("Planner status = " + status + " offset = " + offset);
			}
			
			// These key strings equal PROP_PLANNER_STATUS_OFFSET, PROP_PITCHER_STATUS_OFFSET,
			// PROP_FIELD_NAME, PROP_FIELD_TYPE, PROP_PAST and PROP_FUTURE, which the generators
			// read back.
			properties.put("planner_schedule_offset", offset);
			// Reset so a file with no pitch statuses stores null for pitch rather than the planner
			// offset.
			offset = null;
			path = "//schedule[@type='pitch']/status";
			nodes = (NodeList) xpath.evaluate(path, document, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				status = (String)xpath.evaluate("name", node, XPathConstants.STRING);
				offset = (String)xpath.evaluate("offset", node, XPathConstants.STRING);
			}
			properties.put("pitch_schedule_offset", offset);
			
			Node fieldNameNode = (Node) xpath.evaluate(fieldNamePath, document, XPathConstants.NODE);
			Node fieldTypeNode = (Node) xpath.evaluate(fieldTypePath, document, XPathConstants.NODE);
			// A missing name or type aborts parsing. The catch below logs and rethrows it, so no
			// partial settings are returned.
			if ((fieldNameNode == null) || (fieldTypeNode == null)) {

				throw new ScheduleRuntimeException(
						"Variable name and type must be specified.");
			}
			metadataFieldname = fieldNameNode.getTextContent();
			// The stored value is the translated expression, which the generators later pass to
			// Asset.getField.
			metadataFieldname = new XPathTranslator().translateTTVtoECMF(metadataFieldname);
			logger.debug(" metadata field name" + metadataFieldname);

			metadataFieldType = fieldTypeNode.getTextContent();
			properties.put("metadata_variable_xpath", metadataFieldname);
			properties.put("metadata_variable_type", metadataFieldType);

			// Either value is null when its element is absent, and the map stores that null.
			String pastDays = getValue(document, "//past");
			String futureDays = getValue(document, "//future");
			properties.put("past", pastDays);
			properties.put("future", futureDays);
			
			logger.debug("Properties from progress.xml: " + properties.toString());
		} catch (Exception e) {
			// Any failure is logged and rethrown, so the file is not marked as upgraded.
			logger.error(e);
			// Only the message is carried over; the original exception is logged above but not
			// chained.
			throw new ScheduleRuntimeException("Progress file upgrade failed: " + e.getMessage());
		}
		return properties;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.neptune.configuration.service.INeptuneUpgradeSettings#upgradeApplied()
	 */
	public void upgradeApplied() {
		
		// Once the file has been renamed with the ".upgrade" suffix, needsUpgrade finds no file at
		// the configured name.
		file.renameTo ( new File(file.getAbsolutePath() + ".upgrade") );

	}
	
	
	/**
	 * Sets the file directly instead of calling needsUpgrade, then prints the converted settings.
	 */
	public static void main(String args[]) {
		ProgressFileUpgrade test = new ProgressFileUpgrade();
		test.file = new File("C:/opt/sysavio/cms/conf/pmm/progress.xml");
		Map<String, String> props = test.upgrade();
		System.out.println(props.toString());
	}

}
