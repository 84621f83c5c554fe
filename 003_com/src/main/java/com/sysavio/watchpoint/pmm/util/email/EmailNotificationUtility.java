/*
 * Resolves the placeholder aliases used in email templates into values for a given Title. The
 * alias table maps each alias to an asset type and an xpath. It is parsed from EmailConfig.xml,
 * validated against the bundled EmailFields.xsd, and stored in a static field by the first
 * successful constructor call. The product directory's conf/contentMgmt copy of the file is used
 * if present, otherwise the copy bundled with this class. getAliasValueDetailsFromXml then looks
 * each alias up on the title's asset, or uses the error message for the error alias.
 */
package com.sysavio.watchpoint.pmm.util.email;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.management.modelmbean.XMLParseException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utility class for returning details for constructing an email.
 */
public class EmailNotificationUtility {

    private static final Logger logger = Logger.getLogger(EmailNotificationUtility.class);
    private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    private static final String EMAIL_FILE_DIRECTORY = "conf" + File.separator + "contentMgmt";
    private static final String EMAIL_CONFIG_XML = "EmailConfig.xml";
    private static final String EMAIL_FILE_PATH = EMAIL_FILE_DIRECTORY + File.separator + EMAIL_CONFIG_XML;
    private static final String ERROR_ALIAS = "%%Error%%";
    /**
     * Filled once and reused by every instance; nothing here reloads it, so later edits to the
     * config file are not picked up by this class.
     */
    private static Map<String, AssetTypeXpath> aliasXpathFields = null;
    
    /**
     * Holds the asset type and xpath read from one emailFields element.
     */
    static class AssetTypeXpath {
        String xpath;
        String assetType;
        
        public AssetTypeXpath(String xpath, String assetType) {
            this.xpath = xpath;
            this.assetType = assetType; 
        }
        public String getXpath() {
            return xpath;
        }
        public String getAssetType() {
            return assetType;
        } 
    }
    
    /**
     * If parsing throws, the field stays null, so the next construction tries again.
     */
    public EmailNotificationUtility() throws XMLParseException {
        if (aliasXpathFields == null) {
            aliasXpathFields = getAliasXpathFromXml();
        }
    }
    
    public static Map<String, AssetTypeXpath> getAliasXpathFromXml() throws XMLParseException {
        Map <String, AssetTypeXpath> aliasXpathFields = new HashMap <>();
        try {

            // Resolved relative to this class's package.
            URL schemaUrl = EmailNotificationUtility.class.getResource("EmailFields.xsd");
            
            //Parse the xml with schema validation
            SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            Schema schema = schemaFactory.newSchema(schemaUrl);
            DocumentBuilderFactory dbmFactory = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations so external entities cannot be resolved
            dbmFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // Setting the schema on the factory makes every builder it creates validate while
            // parsing.
            dbmFactory.setSchema(schema);
            DocumentBuilder builder = dbmFactory.newDocumentBuilder();            
            Document doc = null;
            
            // The copy in the product directory overrides the bundled default.
            File emailConfigFile = getConfFile(EMAIL_FILE_PATH);
            if (emailConfigFile.exists()) {
                doc = builder.parse(emailConfigFile);
            } else {
                URL fileUrl = EmailNotificationUtility.class.getResource(EMAIL_CONFIG_XML);
                // The bundled stream is closed once parsed.
                try (InputStream is = fileUrl.openStream()) {
                    doc = builder.parse(is);
                }
            }

            // Every emailFields element in the document contributes one alias, at whatever depth
            // it appears.
            NodeList nodes = doc.getElementsByTagName("emailFields");

            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                String assetType =  e.getAttribute("assetType");
                String xpath = e.getAttribute("xpath");
                String alias = e.getAttribute("alias");
                // If an alias appears twice, the later element replaces the earlier one.
                aliasXpathFields.put(alias, new AssetTypeXpath(xpath, assetType));
            }                    
            
        } catch (Exception ex) {
            logger.error("Error while parsing xml for email subject fields.", ex);
            // Any failure, such as a missing resource or malformed XML, reaches the caller as
            // XMLParseException; the details go only to the log above.
            throw new XMLParseException();
        }
        
        return aliasXpathFields;
    }
    
    /**
     * Returns one entry per configured alias; a value is empty when the title has no asset or the
     * xpath matches no field.
     */
    public Map<String, String> getAliasValueDetailsFromXml(Title title, String errorMsg) {
        Map<String, String> emailSubjectFields = new HashMap<String, String>();
        for (Entry<String, AssetTypeXpath> aliasAssetTypeXpath : aliasXpathFields.entrySet()) {
            String alias = aliasAssetTypeXpath.getKey();
            String assetType = aliasAssetTypeXpath.getValue().getAssetType();
            String xpath = aliasAssetTypeXpath.getValue().getXpath();
            // A non-zero compareTo means the alias is not the error alias; the error alias takes
            // errorMsg exactly as passed, without a lookup.
            if (alias.compareTo(ERROR_ALIAS) != 0) {
                emailSubjectFields.put(alias, getValueOfAliasFromXpath(title, assetType, xpath));
            } else {
                emailSubjectFields.put(alias, errorMsg);
            }
        }
        
        return emailSubjectFields;
    }
    
    public static  File getConfFile(String filePath) {
        //The file path is relative to the product directory, e.g. conf/contentMgmt/EmailConfig.xml
        String installFolder = System.getProperty(PRODUCT_DIR);
        return new File(installFolder + File.separator + filePath);
    }

    //Get the value of the node in the XML field using xpath, so that it can be put as subject or body of email.
    private static String getValueOfAliasFromXpath(Title title, String assetType, String xpath) {
        // This empty default is returned when the title has no asset or the lookup finds nothing.
        String fieldValue = "";
        Asset rootAsset = title.getAsset();
        if (rootAsset != null) {
            List<Field> fields = rootAsset.getAllFieldsForXpath(assetType, xpath);
            if (fields != null && fields.size() > 0) {
                // Only the first matching field is used; any further matches are ignored.
                fieldValue = fields.get(0).getValue();
            }
        }
        return fieldValue;
    }
    
}
