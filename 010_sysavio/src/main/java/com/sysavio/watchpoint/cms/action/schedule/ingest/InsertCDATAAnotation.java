/*
 * Rewrites the converted schedule file named by convertedTempFilepath in place. The type variable
 * chooses which asset elements to process: the planner path for PLANNER, and the program-list path
 * for any other value. For each selected asset, its first child is serialized to markup text,
 * removed, and replaced by a CDATA section holding that text. The document is then written back
 * over the same file.
 */
package com.sysavio.watchpoint.cms.action.schedule.ingest;

import com.sysavio.watchpoint.cms.util.schedule.ingest.FileType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class wraps the content node in XML file with CDATA tags.
 *
 */
public class InsertCDATAAnotation  implements ActionHandler {
	
	private static final long serialVersionUID = 2459714285651253195L;
	private static String CONVERTED_TEMP_FILE_PATH =  "convertedTempFilepath";
	private static String FILE_TYPE =  "type";
	private static String XPATH_PLANNER_ASSET = "/planners/planner/titles/title/asset";
	private static String XPATH_PROGRAM_LIST_ASSET = "/titles/title/asset";
	private static Logger logger = Logger.getLogger(InsertCDATAAnotation.class);

	@Override
	public void execute(ExecutionContext context) throws Exception {
		// Getting convertedTempFilepath and node list from xpath which will be used
		// later to wrap with CDATA node.
		String outputFilepath = (String)context.getVariable(CONVERTED_TEMP_FILE_PATH);
		String fileType = (String)context.getVariable(FILE_TYPE);
		
        //Get the DOM Builder Factory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Turning off external general and parameter entities keeps the parser from loading
		// outside content referenced by the file.
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        //Get the DOM Builder
		DocumentBuilder docBuilder = factory.newDocumentBuilder();

        //Load and Parse the XML document
        Document doc = docBuilder.parse(new File(outputFilepath));
        
        XPath xPath = XPathFactory.newInstance().newXPath();
		NodeList assetsSet = null;
		logger.debug("fileType=" + fileType);
		logger.debug("FileType.PLANNER.getValue()=" + FileType.PLANNER.getValue());
		// Only an exact match with FileType.PLANNER's value selects the planner path.
		if(fileType.equals(FileType.PLANNER.getValue())) {
			assetsSet = (NodeList)xPath.evaluate(XPATH_PLANNER_ASSET, doc, XPathConstants.NODESET);
		} else {
			assetsSet = (NodeList)xPath.evaluate(XPATH_PROGRAM_LIST_ASSET, doc, XPathConstants.NODESET);
		}
		
		// Looping through content(metadata) node in input file and wrapping with CDATA tag.
		if (assetsSet != null) {
			for (int i = 0; i < assetsSet.getLength(); i++){
				Node assetNode = assetsSet.item(i);
				// Only the first child is wrapped. Any other children stay in place, and the new
				// CDATA section is appended after them.
				Node metadataContentNode = assetNode.getFirstChild();
				String metadataContent = convertToString(metadataContentNode);
				CDATASection wrappedMetadataContent = doc.createCDATASection(metadataContent); 
				assetNode.removeChild(metadataContentNode);
				// Example: <asset><meta><a>1</a></meta></asset> becomes
				// <asset><![CDATA[<meta><a>1</a></meta>]]></asset>. The markup is no longer parsed
				// as elements.
				assetNode.appendChild(wrappedMetadataContent);
			}
			
			// Print the doc to output file.
			print(doc, outputFilepath);
        }
	}
	
	/**
	 * Print doc to file.
	 * 
	 * @param doc
	 * @param outputFile
	 */
	private void print(Document doc, String outputFile) {
		// Overwrites outputFile with the whole document. Each transformer or file-open failure is
		// logged and rethrown as a RuntimeException, and a failure closing the stream is handled
		// the same way.
		FileOutputStream fs = null;
		try {
	        TransformerFactory tFactory = TransformerFactory.newInstance();
	        Transformer transformer = tFactory.newTransformer();
	        DOMSource source = new DOMSource(doc);
	        fs = new FileOutputStream(outputFile); 
	        StreamResult result = new StreamResult(fs);
	        transformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			logger.error("Error while printing output doc: ", e);
			throw new RuntimeException(e);
		} catch (TransformerFactoryConfigurationError e) {
			logger.error("Error while printing output doc: ", e);
			throw new RuntimeException(e);
		} catch (TransformerException e) {
			logger.error("Error while printing output doc: ", e);
			throw new RuntimeException(e);
		} catch (FileNotFoundException e) {
			logger.error("Error while printing output doc: ", e);
			throw new RuntimeException(e);
		} finally {
			if(fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					logger.error("Error while closing the stream: ", e);
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Converts Node to its string representation
	 * 
	 * @param node
	 * @return
	 * @throws Exception
	 */
	private String convertToString(final Node node) throws Exception {
	  StringWriter w = new StringWriter();
	  Transformer transformer = TransformerFactory.newInstance().newTransformer();
	  // A Document node is used directly. Any other node uses its owner document, which supplies
	  // the declared encoding.
	  Document document = (node instanceof Document) ? Document.class.cast(node) : node
	      .getOwnerDocument();

	  // When the source declared an encoding, the serialized text uses it as the output encoding.
	  if (document.getXmlEncoding() != null) {
	    transformer.setOutputProperty(OutputKeys.ENCODING, document.getXmlEncoding());
	  }

	  transformer.transform(new DOMSource(node), new StreamResult(w));

	  return w.getBuffer().toString();

	}

}
