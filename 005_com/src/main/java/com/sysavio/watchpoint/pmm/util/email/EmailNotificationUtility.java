package com.sysavio.watchpoint.pmm.util.email;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.modelmbean.XMLParseException;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Resolves configured aliases such as %%Error%% to values read from a title's asset fields, for
 * substitution into email templates.
 */
public class EmailNotificationUtility {

    /**
     * Holds the asset type and xpath used to look up the asset field that gives an alias its
     * value.
     */
    static class AssetTypeXpath {
        String xpath;
        String assetType;

        public AssetTypeXpath(String xpath, String assetType) {
            this.xpath=xpath;
            this.assetType=assetType;
        }

        public String getXpath() {
            return xpath;
        }
        public String getAssetType() {
            return assetType;
        }
    }

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(EmailNotificationUtility.class));
    private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    private static final String EMAIL_FILE_DIRECTORY = "conf" + File.separator + "contentMgmt";
    private static final String EMAIL_CONFIG_XML = "EmailConfig.xml";
    private static final String EMAIL_FILE_PATH = EMAIL_FILE_DIRECTORY + File.separator + EMAIL_CONFIG_XML;
    private static final String ERROR_ALIAS = "%%Error%%";


    //alias map which holds the email fields configuration details
    private static Map<String, AssetTypeXpath> aliasXpathFields=null;

    public EmailNotificationUtility() throws XMLParseException {
        // The alias configuration is read once and cached for all instances. If reading fails, the
        // cache stays null and the next instance tries again.
        if(aliasXpathFields==null){
            aliasXpathFields = getAliasXpathFromXml();
        }
    }

    /**
     * gets all the email fields with asset type and xpath from xml
     * @return the Map of all email fields by alias
     */
    public static Map<String, AssetTypeXpath> getAliasXpathFromXml() throws XMLParseException {

        Map<String, AssetTypeXpath> aliasXpathFields = new HashMap<>();
        try {
            URL schemaUrl = EmailNotificationUtility.class.getResource("EmailFields.xsd");
            Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schemaUrl);
            DocumentBuilderFactory dbmFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities in the configuration file
            dbmFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbmFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbmFactory.setExpandEntityReferences(false);
            // Each document is validated against EmailFields.xsd, loaded from the classpath next
            // to this class, while it is parsed.
            dbmFactory.setSchema(schema);
            DocumentBuilder builder = dbmFactory.newDocumentBuilder();

            Document doc=null;
            File emailConfigFile = getConfFile(EMAIL_FILE_PATH);
            // An installed copy under the product directory takes precedence over the
            // EmailConfig.xml bundled next to this class.
            if (emailConfigFile.exists()) {
                doc = builder.parse(emailConfigFile);
            } else {
                URL fileUrl = EmailNotificationUtility.class.getResource(EMAIL_CONFIG_XML);
                try (InputStream is = fileUrl.openStream()) {
                    doc = builder.parse(is);
                }
            }

            NodeList nodes = doc.getElementsByTagName("emailFields");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                String assetType = e.getAttribute("assetType");
                String xpath = e.getAttribute("xpath");
                String alias = e.getAttribute("alias");
                // A repeated alias keeps its last definition. A missing attribute is read as an
                // empty string.
                aliasXpathFields.put(alias,new AssetTypeXpath(xpath,assetType));
            }
            return aliasXpathFields;
        } catch (Exception ex) {
            logger.error("Error while parsing xml for email subject fields.", ex);
            throw new XMLParseException();
        }
    }

    /**
     *
     * @param title	the title object
     * @param errorMsg the error message
     * @return aliasValuePair actual value of the field
     */
    public Map<String, String> getAliasValueDetailsFromXml(Title title, String errorMsg) {
        Map<String, String> emailSubjectFields = new HashMap<>();
        for(Map.Entry<String, AssetTypeXpath> aliasAssetTypeXpath: aliasXpathFields.entrySet()){
            String alias=aliasAssetTypeXpath.getKey();
            //the error alias takes the error message, other aliases their field value
            if(alias.compareTo(ERROR_ALIAS) !=0 ){
                String assetType=aliasAssetTypeXpath.getValue().getAssetType();
                String xpath=aliasAssetTypeXpath.getValue().getXpath();
                emailSubjectFields.put(alias,getValueOfAliasFromXpath(title,assetType,xpath));
            }else{
                // The error message is stored as given and may be null when the notification
                // reports a success.
                emailSubjectFields.put(alias,errorMsg);
            }
        }
        return emailSubjectFields;
    }

    /**
     *
     * @param filePath  string containing file path
     * @return  returns file the file object of emailconfig file
     */
    public static File getConfFile(String filePath) {
        String installFolder = System.getProperty(PRODUCT_DIR);
        // The result is <product dir>/conf/contentMgmt/EmailConfig.xml. If the product dir
        // property is unset, the path starts with "null".
        return new File(installFolder + File.separator + filePath);
    }

    /**
     *
     * @param title	the title object
     * @param assetType asset type
     * @param xpath     the xpath of the field
     * @return the value of the first field at the xpath, or an empty string
     */
    private static String getValueOfAliasFromXpath(Title title, String assetType, String xpath) {
        String fieldValue = "";

        // get the title asset
        Asset rootAsset = title.getAsset();
        // The alias resolves to an empty string when there is no asset or no field at the xpath.
        // Only the first matching field is used.
        if(rootAsset != null) {
            // get the list of configured xpath fields from asset
            List<Field> fields = rootAsset.getAllFieldsForXpath(assetType, xpath);
            // get the first element from the list which is field
            if(fields != null && fields.size() > 0) 
                fieldValue = fields.get(0).getValue();
            
        }
        return fieldValue;
    }
}
