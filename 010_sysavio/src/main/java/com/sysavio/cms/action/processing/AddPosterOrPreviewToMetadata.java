/*
 * Appends a poster or preview asset to an ADI metadata XML file named by the process variable
 * outputMetadataFile, then writes the document back to the same path. add parses the file and
 * stores the parsed document, file path, checksum and size in fields. It reads the package
 * Provider and Product with XPath, and only then calls the element builders, which read those
 * fields instead of taking parameters. The new Asset goes under the first /ADI/Asset node, with a
 * Metadata holding AMS and App_Data children and a Content element after the Metadata. Each
 * handler call builds a fresh instance, so the fields live for a single add call.
 */
package com.sysavio.cms.action.processing;

import com.sysavio.watchpoint.cms.action.SetTokenIdAction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.jbpm.graph.exe.ExecutionContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AddPosterOrPreviewToMetadata {

	private static final String XPATH_ADI_ASSET_NODE              = "/ADI/Asset";
	private static final String XPATH_PACKAGE_PROVIDER            = "/ADI/Metadata/AMS/@Provider";
	private static final String XPATH_PACKAGE_PRODUCT             = "/ADI/Metadata/AMS/@Product";
	private static final String POSTER                            = "poster";
	private static final String PREVIEW                           = "preview";
	private static final String ASSET_ID                          = "assetId";
	private static final String APP                               = "App";
	private static final String NAME                              = "Name";
	private static final String VALUE                             = "Value";
	private static final String CONTENT_CHECKSUM                  = "Content_CheckSum";
	private static final String CONTENT_FILESIZE                  = "Content_FileSize";
	private static final String ADI_XML_FILE_PATH                 = "outputMetadataFile";
	private static final String POSTER_FILE_PATH                  = "posterFilePath";
	private static final String PREVIEW_FILE_PATH                 = "previewFilePath";
	private final static Logger logger = Logger.getLogger(SetTokenIdAction.class);
	private String packageProvider = null;
	private String packageProduct = null;
	private String ppFilePath = null;//PP--Poster or Preview
	/**
	 * Set by add before any builder runs; createContentElement and createApp_DataElement create
	 * their nodes from it, so calling them earlier would fail on null.
	 */
	private Document doc = null;
	private String checksum = null;
	private String fileSize = null;
	

	/**
	 * Reads posterFilePath, posterChecksum and posterFileSize from the context; the POSTER
	 * constant passed here is what generateAssetID checks to pick suffix 1.
	 */
	public void addPoster(ExecutionContext context) throws Exception {
		this.add(POSTER, (String)context.getVariable(POSTER_FILE_PATH),(String)context.getVariable("posterChecksum"),(String)context.getVariable("posterFileSize"),context);
	}
	
	public void addPreview(ExecutionContext context) throws Exception {		
		this.add(PREVIEW, (String)context.getVariable(PREVIEW_FILE_PATH),(String)context.getVariable("previewChecksum"),(String)context.getVariable("previewFileSize"),context);
	}
	
	/**
	 * Steps run in a fixed order: the provider and product fields must be filled before
	 * createAMSElement, because setAMSAttributes reads them. Any exception is logged at debug
	 * level and rethrown, so a failure before writeDOMtoXmlFile opens its stream leaves the file
	 * as it was.
	 */
	private void add(String posterOrPreview, String ppFilePath, String checksum, String fileSize, ExecutionContext context) throws Exception {
		try{
		logger.debug("Add_PP_Test: versaion 1003: ");		
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		//keep the parser from resolving external entities and DTDs
		docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		docBuilder.setEntityResolver(null);
		// The same variable names the output path below, so the file is rewritten in place.
		Document doc = docBuilder.parse(new File((String)context.getVariable(ADI_XML_FILE_PATH)));
		this.doc = doc;//New XML DOM
		this.ppFilePath = ppFilePath;
		this.checksum = checksum;
		this.fileSize = fileSize;
		//create new XPath object
		XPath xPath = XPathFactory.newInstance().newXPath();
		//find the ADI asset node and the package provider/product
		Node adiAsset = (Node)xPath.evaluate(XPATH_ADI_ASSET_NODE, doc, XPathConstants.NODE);
		// A missing Provider or Product attribute evaluates to an empty string, not null, so the
		// new AMS then gets empty Product and Provider values and an Asset_ID of only the
		// millisecond count and suffix.
		this.packageProvider = (String)xPath.evaluate(XPATH_PACKAGE_PROVIDER, doc, XPathConstants.STRING);
		this.packageProduct = (String)xPath.evaluate(XPATH_PACKAGE_PRODUCT, doc, XPathConstants.STRING);
		
		// newAMS's parent is the new Metadata and its grandparent the new Asset; Content goes
		// under the Asset after Metadata, App_Data under Metadata after AMS. If no /ADI/Asset node
		// exists, adiAsset is null and appending to it throws NullPointerException.
		Element newAMS = createAMSElement(doc, adiAsset, posterOrPreview);
		//create content element
		createContentElement(newAMS.getParentNode().getParentNode());		
		//create App_Data elements.
		createApp_DataElements(newAMS.getParentNode(), posterOrPreview);
		
		

		//write the content into xml file
		writeDOMtoXmlFile(doc, (String)context.getVariable(ADI_XML_FILE_PATH));
		}catch(Exception e){
			logger.debug("Add_PP_Test: exception thrown in method add(): "+e.getMessage());
			throw e;
		}
		
	}
	
	/**
	 * Builds Asset, Metadata and AMS nested under parentNode and returns the AMS, so callers reach
	 * the new Metadata and Asset through getParentNode.
	 */
	private Element createAMSElement(Document doc, Node parentNode, String posterOrPreivew){
		//Create asset node
		Node newAsset = doc.createElement("Asset");
		parentNode.appendChild(newAsset);
		//create metadata node
		Node newMetadata = doc.createElement("Metadata");
		newAsset.appendChild(newMetadata);
		//create AMS node
		Element newAMS = doc.createElement("AMS");
		newMetadata.appendChild(newAMS);
		//set attributes of newAMs node		
		setAMSAttributes(newAMS, posterOrPreivew);
		
		return newAMS;
	}
	
	private void setAMSAttributes(Node ams, String posterOrPreivew){
		((Element)ams).setAttribute("Asset_Class", posterOrPreivew);
		((Element)ams).setAttribute("Asset_ID", generateAssetID(packageProvider, posterOrPreivew));
		((Element)ams).setAttribute("Product", packageProduct);
		((Element)ams).setAttribute("Provider", packageProvider);
	}
	
	/**
	 * Value holds only the last path segment of ppFilePath, not the full path.
	 */
	private void createContentElement(Node parentNode){
		Node newContent = doc.createElement("Content");
		parentNode.appendChild(newContent);
		((Element)newContent).setAttribute(VALUE, getFileName(ppFilePath));
	}
	
	/**
	 * Splits on '/' only, so backslash paths come back whole. Examples: /in/pkg/poster.jpg gives
	 * poster.jpg; a lone / splits to an empty array and gives an empty string; dir/ gives dir
	 * because split drops trailing empty tokens. A null path throws NullPointerException.
	 */
	private String getFileName(String filePath){
		String[] tokens = filePath.split("/");
		if(tokens != null && tokens.length > 0)
			return tokens[tokens.length-1];
		return "";
	}
	
	/**
	 * The three App_Data entries are appended in this order, Type, Content_FileSize,
	 * Content_CheckSum, each with App set to the package product.
	 */
	private void createApp_DataElements(Node parentNode, String posterOrPreview){
		
		//create Type App_Data
		createApp_DataElement(parentNode, packageProduct, "Type", posterOrPreview);
		createApp_DataElement(parentNode, packageProduct, CONTENT_FILESIZE, fileSize);
		createApp_DataElement(parentNode, packageProduct, CONTENT_CHECKSUM, checksum);		
	}
	
	private void createApp_DataElement(Node parentNode, String appAttr, String nameAttr, String valueAttr){
		Node newApp_Data = this.doc.createElement("App_Data");
		parentNode.appendChild(newApp_Data);
		((Element)newApp_Data).setAttribute(APP, appAttr);
		((Element)newApp_Data).setAttribute(NAME, nameAttr);
		((Element)newApp_Data).setAttribute(VALUE, valueAttr);
	}
	
	/**
	 * The id is the base, then the current milliseconds, then a one-digit suffix: base PRV at 1500
	 * ms gives PRV15001 for POSTER and PRV15002 for any other value. The suffix test compares
	 * references, which matches because addPoster passes the POSTER constant itself. Two calls of
	 * the same kind in the same millisecond give equal ids.
	 */
	private String generateAssetID(String base, String posterOrPreview){		
		Calendar cal = Calendar.getInstance();		
		String timeInMills = String.valueOf(cal.getTimeInMillis());	
		String assetID = base + timeInMills;
		if(posterOrPreview == POSTER){
			assetID += "1";
		}else{ //PREVIEW
			assetID += "2";
		}		
		
		return assetID;
	}
	
	/**
	 * The output stream is closed after writing; the file is overwritten from the start.
	 */
	private void writeDOMtoXmlFile(Document doc, String outputFilePath) throws Exception {
		 TransformerFactory transformerFactory = TransformerFactory.newInstance();
		 Transformer transformer = transformerFactory.newTransformer();		    
		 DOMSource domSource = new DOMSource(doc);
		 // Opened only after the transformer is built, so a factory failure leaves the file
		 // untouched; once opened, the file is already truncated even if transform then fails.
		 FileOutputStream outputStream = new FileOutputStream(outputFilePath);
		 try {
			 StreamResult markupResult = new StreamResult(outputStream);
			 transformer.transform(domSource, markupResult);
		 } finally {
			 outputStream.close();
		 }
	}
}
