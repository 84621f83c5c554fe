/*
 * Reads the XML metadata file named by the outputMetadataFilePath process variable, which
 * SetFilePaths builds. For each id in the comma-separated mappedAssets variable, it finds the
 * Relation target ids of the Item whose TTVId matches that id. It keeps the first target whose
 * Locator description text is ORIGINAL and joins the kept ids, in asset order, into the
 * fileAssetIds variable. An asset with no ORIGINAL target adds nothing, so positions in
 * fileAssetIds line up with mappedAssets only when every asset finds one. A parse failure stores a
 * message in error-message and throws.
 */
package com.sysavio.watchpoint.cms.action.content.ingest;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/*
 * Reads TTV Metadata file and creates a comma separated list of fileIds corresponding to the assets passed
 * in. This is needed to setup content iteration later for ingest.
 */
public class ReadMetadata implements ActionHandler {

	/**
	 * Compared with equals, so the Locator text must match exactly, including case.
	 */
	private static final String ORIGINAL = "ORIGINAL";

	private static final long serialVersionUID = 6510675565655967893L;

	private static final Logger logger = Logger.getLogger( ReadMetadata.class );

	/**
	 * PART1 + assetId + PART2 builds one XPath; for asset id 123 it selects Relation/Target/Id
	 * under any Item whose Fields/TTVId/Id is '123'. The local-name() tests match elements in any
	 * namespace.
	 */
	private static final String MATCHING_FILE_ASSET_ID_PART1_XPATH = "//*[local-name()='Item'][*[local-name()='Fields']/*[local-name()='TTVId']/*[local-name()='Id']='";
	private static final String MATCHING_FILE_ASSET_ID_PART2_XPATH = "']/*[local-name()='Relation']/*[local-name()='Target']/*[local-name()='Id']";

	/**
	 * Built the same way around a file id, selecting the Locator/Description/Text of the Fields
	 * block whose TTVId/Id equals that file id.
	 */
	private static final String MATCHING_FILE_TYPE_PART1_XPATH = "//*[local-name()='Fields'][*[local-name()='TTVId']/*[local-name()='Id']='";
	private static final String MATCHING_FILE_TYPE_PART2_XPATH = "']/*[local-name()='Locator']/*[local-name()='Description']/*[local-name()='Text']";

	@Override
	public void execute(ExecutionContext context) throws Exception {
		// Null when the variable is unset; new File(null) then throws inside getDocument and is
		// reported as a read failure.
		String fileName = getStringValue(context, "outputMetadataFilePath");
		logger.debug("outputMetadataFilePathInternalSpec=" +  fileName);

		Document doc = getDocument(fileName, context);

		String commaSeparatedLongAssetIds = getStringValue(context, "mappedAssets");
		// mappedAssets must be set, since a null value fails in split. Ids are not trimmed, so "1,
		// 2" puts " 2" into the XPath literal, which will not match "2".
		List<String> assetIdList = convertCommaSepListtoList(commaSeparatedLongAssetIds);
		String fileAssetIds = "";
		boolean firstTime = true;
		for(String assetId:assetIdList){
			String xpathFileAssetId = MATCHING_FILE_ASSET_ID_PART1_XPATH + assetId + MATCHING_FILE_ASSET_ID_PART2_XPATH;
			NodeList matchingFileAssetIdNodes = getNodes(xpathFileAssetId, doc);
			if(matchingFileAssetIdNodes != null){
				for(int i=0; i < matchingFileAssetIdNodes.getLength(); i++){
					String fileAssetId = matchingFileAssetIdNodes.item(i).getTextContent();
					//We now have a fileId. Now need to check that this is the Original file from the packager
					String xpathFileType = MATCHING_FILE_TYPE_PART1_XPATH + fileAssetId + MATCHING_FILE_TYPE_PART2_XPATH;
					NodeList matchingFileType = getNodes(xpathFileType, doc);
					if(matchingFileType != null && matchingFileType.getLength() > 0){
						// item(0) is null when the file id has no Locator description, so
						// such a file id is skipped.
						String fileType = matchingFileType.item(0).getTextContent();
						if(fileType.equals(ORIGINAL)){
							if(firstTime){
								fileAssetIds = fileAssetId;
								firstTime = false;
							}else{
								fileAssetIds = fileAssetIds + "," + fileAssetId;
							}
							// Stops at the first ORIGINAL target, so each asset contributes at
							// most one file id.
							break; //break out of for loop
						}
					}
				}
			}
		}
		// Stays the empty string when no asset found an ORIGINAL file.
		context.setVariable("fileAssetIds", fileAssetIds);

		logger.debug("fileAssetIds=" + fileAssetIds);
	}
	
	/**
	 * Creates a new XPath object on every call, which is once per asset and once per candidate
	 * file id.
	 */
	private NodeList getNodes(String xpathStr, Document doc) throws XPathExpressionException{
		XPath xpath = XPathFactory.newInstance().newXPath();
		return (NodeList) xpath.evaluate(xpathStr, doc, XPathConstants.NODESET);
	}
	

	private String getStringValue(ExecutionContext context, String variableName){
		Object value = context.getVariable(variableName);
		return value == null ? null : value.toString();
	}

	private Document getDocument(String path, ExecutionContext context ) {
		try {							
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities from the metadata file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// An unsupported feature throws here, and the catch below turns that into the same
			// read-failure error.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			return docBuilder.parse (new File(path)); 
		} catch (Exception e) {
			String msg = "Exception occurred while trying to read file: " + path + " - " + e.getMessage();
			// Set before throwing so the process keeps the message after the exception ends this
			// action.
			context.setVariable("error-message", msg);
			throw new RuntimeException(msg, e);
		}
	}

    private List<String> convertCommaSepListtoList(String commaSepList) {
        // split drops trailing empty entries but keeps inner ones: "a,,b" gives three items and ""
        // gives one empty item. The list has a fixed size.
        return Arrays.asList(commaSepList.split(","));
    }
}
