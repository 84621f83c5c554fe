/*
 * Converts a legacy progress XML file into the flat properties that the notification generators
 * read: the planner and pitch offsets, the metadata field xpath and type, and the past and future
 * values. Callers set the file name and the configuration folder, then call needsUpgrade to
 * resolve the file, then upgrade to build the map, and then upgradeApplied to rename the file. Any
 * parse or lookup failure is logged and rethrown as a ScheduleRuntimeException.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.metadatamanager.util.XPathTranslator;
import com.sysavio.neptune.configuration.service.INeptuneUpgradeSettings;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProgressFileUpgrade implements INeptuneUpgradeSettings {
    String fileName = null;
    String confFolder = null;
    File file = null;
    private static final Logger logger = org.apache.log4j.Logger
            .getLogger(ProgressFileUpgrade.class);
    @Override
    public boolean needsUpgrade() {
        // A name starting with either kind of slash is taken as absolute, and any other name is
        // resolved under the configuration folder. Both setters must run first, because a null
        // file name fails here.
        if( fileName.startsWith("/") || fileName.startsWith("\\"))
        	file = new File(fileName);
        else
        	file = new File(confFolder, fileName);
        // This call also sets the file field that upgrade and upgradeApplied rely on.
        return file.exists();
    }

    @Override
    public void setCMSBaseConfFolder(String confFolder) {
        this.confFolder = confFolder;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns the text of the first matching node, or null when nothing matches, so an absent past
     * or future element is stored as a null value.
     */
    private String getValue (Document doc, String expr) throws Exception {
        XPath xpath = XPathFactory.newInstance().newXPath();
        Node node = (Node)xpath.evaluate(expr,
                doc, XPathConstants.NODE);
        if (node != null) {
            return node.getTextContent();
        } else {
            return null;
        }
    }

    @Override
    public Map<String, String> upgrade() {

        // Insertion order keeps the planner offset, the pitch offset, the field xpath and type,
        // and then past and future, in that order.
        Map<String, String> properties = new LinkedHashMap<String, String>();
        String varName = "//variable/name";
        String varType = "//variable/type";
        // node:
        // <variable id="42">
        //     <name>asset/date</name>
        //     <type>ASSET_FIELD</type>
        // </variable>
        String status;
        String offset;
        try {
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        // do not resolve external entities
	        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        factory.setExpandEntityReferences(false);
	        final DocumentBuilder builder = factory.newDocumentBuilder();
	        Document doc = builder.parse(file);

	        XPath xpath = XPathFactory.newInstance().newXPath();

            /*
             * <schedule type="planner">
             * 	<status>
             * 		<name>late</name>
                   		<offset>14</offset>
                   		...
               </status>
               ...
             */
            String expr = "//schedule[@type='planner']/status";
            logger.debug("Path " + expr);

            NodeList nl = (NodeList) xpath.evaluate(expr,
                doc, XPathConstants.NODESET);

            status = null;
            offset = null;
            // When several planner statuses exist, only the last one's offset is kept. STRING
            // evaluation gives an empty string, not null, for a status that has no offset child.
            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);

                status = (String) xpath.evaluate("name", node, XPathConstants.STRING);
                offset = (String) xpath.evaluate("offset", node, XPathConstants.STRING);
                logger.debug("Planner status = " + status + " offset = " + offset);
            }
            // Stored under the key that the planner generator later parses as an integer, and null
            // when no planner status exists.
            properties.put( "planner_schedule_offset", offset);
            offset = null;

            expr = "//schedule[@type='pitch']/status";
            nl = (NodeList) xpath.evaluate(expr,
                doc, XPathConstants.NODESET);
			// Uses the same last-match rule for pitch. offset was reset, so a null offset is stored
			// if no pitch status exists.
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);

				status = (String) xpath.evaluate("name", node, XPathConstants.STRING);
				offset = (String) xpath.evaluate("offset", node, XPathConstants.STRING);
			}
            properties.put( "pitch_schedule_offset", offset);

            Node res = (Node) xpath.evaluate(varName, doc, XPathConstants.NODE);
            Node resType = (Node) xpath.evaluate(varType, doc, XPathConstants.NODE);
            if( res != null && resType != null)
            {
                String path = res.getTextContent();
                // The path is translated from the file's notation before it is stored. Only the
                // first name and type elements in the document are read.
                path = new XPathTranslator().translateTTVtoECMF(path);

                logger.debug(" metadata field name" + path);

                String type = resType.getTextContent();
                properties.put("metadata_variable_xpath", path);
                properties.put("metadata_variable_type", type);
            } else {
                // This is thrown inside the try, so the caller receives it rewrapped with the
                // failure prefix.
                throw new ScheduleRuntimeException(
                    "Variable name and type must be specified.");
            }

            String past = getValue(doc, "//past");
            String future = getValue(doc, "//future");
            properties.put("past", past);
            properties.put("future", future);

            logger.debug("Properties from progress.xml: " + properties.toString());
        } catch(Exception e) {
            logger.error(e);
            throw new ScheduleRuntimeException(
                "Progress file upgrade failed: " + e.getMessage());
        }

        return properties;
    }

    @Override
    public void upgradeApplied() {
        // Renaming with an upgrade suffix means the next needsUpgrade call finds no file.
        File renamedFile = new File(file.getAbsolutePath() + ".upgrade");
        file.renameTo(renamedFile);
    }

    /**
     * Sets the file directly without calling needsUpgrade, then prints the parsed properties.
     */
    public static void main(String[] args) {
        ProgressFileUpgrade test = new ProgressFileUpgrade();
        test.file = new File("C:/opt/sysavio/cms/conf/pmm/progress.xml");
        Map<String, String> props = test.upgrade();
        System.out.println(props.toString());
    }

}
