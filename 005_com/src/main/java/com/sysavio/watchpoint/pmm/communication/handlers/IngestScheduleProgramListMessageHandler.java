/*
 * Ingests an XML file of either program-list titles or planners named in a workflow message.
 * handleMessage first checks the required keys, then validateInput checks the file type and that
 * the file can be read. The file is then parsed with XPath and an UnMarshaller into Title or
 * Planner objects. These go to the IPMMService found in the service registry. The saved title ids
 * from the returned PlannerIngestInfo are sent back in an ack message under titleIdsList. The
 * class holds no instance state, only static constants.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.PlannerIngestInfo;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.bind.UnMarshaller;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IngestScheduleProgramListMessageHandler implements MessageHandler {

    private static final String FILE_PATH = "filePath";

    private static final String FILE_TYPE = "fileType";
    
    /**
     * The trimmed fileType is compared to these values with case-sensitive equals, so a value such
     * as "program list" is rejected by validateInput.
     */
    private static final String FILE_TYPE_PROGRAMLIST = "Program List";
    
    private static final String FILE_TYPE_PLANNER = "Planner";
    
    private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";
    private static final String SOURCE_ENTITY_NAME = "sourceEntityName";
    private static final String SOURCEID = "sourceId";

    
    private static final String TITLE_IDS_LIST = "titleIdsList";

    private static final Logger logger = Logger.getLogger(IngestScheduleProgramListMessageHandler.class);
    private static final String XPATH_PLANNER = "/planners/planner";    
    private static final String XPATH_TITLE = "/titles/title";

    @Override
    @Transactional
    public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {
        // sourceEntityName is read below but is not in this required list.
        Util.validateRequired(message, FILE_PATH, FILE_TYPE, SOURCE_COMPONENT_NAME, SOURCEID);
        
        String fileType = Util.getStringValueTrimmed(message, FILE_TYPE);
        String filePath = Util.getStringValueTrimmed(message, FILE_PATH);
        String componentName = Util.getStringValueTrimmed(message,SOURCE_COMPONENT_NAME);
        String entityName = Util.getStringValueTrimmed(message,SOURCE_ENTITY_NAME);      
        String sourceId = Util.getStringValueTrimmed(message,SOURCEID);
        String commaSeparatedTitleIdList =	"";

        // validate input
        validateInput(fileType, filePath);

        // lookup the service from service registry
        IPMMService pmmService = ServiceRegistry.getDefault().lookup(IPMMService.class);

        // delegate to business service
        logger.debug("fileType=" +fileType);
        // validateInput admits only the two known file types, so one of the branches below always
        // replaces this default instance.
        PlannerIngestInfo info = new PlannerIngestInfo();
        if (fileType.equals(FILE_TYPE_PROGRAMLIST)){
        	// The raw Collection holds the Title objects built by parseTitles, in document order.
        	Collection title = parseTitles(filePath);
        	info = pmmService.programListArrived(title,componentName,entityName,sourceId);
        } else if (fileType.equals(FILE_TYPE_PLANNER)){
        	Collection planners = parsePlanners(filePath);
        	info = pmmService.plannersArrived(planners,componentName,entityName,sourceId);
        } 
        // The service's saved-title string is passed back unchanged in the response under
        // titleIdsList.
        commaSeparatedTitleIdList = info.getSavedTitles();
        logger.debug("commaSeparatedTitleIdList=" +commaSeparatedTitleIdList);      
      
        // prepare and return workflow message
        WorkflowMessage response = new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);
        response.putValue(TITLE_IDS_LIST, commaSeparatedTitleIdList);
        return response;
    }

    /**
     * Checks run in order: file type first, then existence, then readability. Each failure throws
     * a RuntimeException with its own message, and that exception propagates out of handleMessage.
     */
    private void validateInput(String fileType, String filePath) {
        if (!(fileType.equals(FILE_TYPE_PROGRAMLIST) || fileType.equals(FILE_TYPE_PLANNER))) {
            throw new RuntimeException("Value for " + FILE_TYPE + " must be '" + FILE_TYPE_PROGRAMLIST +"' or '"+ FILE_TYPE_PLANNER+"'");            
        }

        File f = new File(filePath);
        if (!f.exists()) {
            throw new RuntimeException("File: " + filePath + " does not exist.");
        }

        if (!f.canRead()) {
            throw new RuntimeException("Cannot read file: " + filePath);
        }
    }
    /**
     * Builds a DOM parser, parses the whole file and unmarshals each selected title node into a
     * Title. If the root element is not titles, the result is an empty list, not an error.
     */
    private Collection<Title> parseTitles(String filePath) throws Exception{
    	List<Title> titles = new ArrayList<Title>();
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	// do not resolve external entities or DTDs
    	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    	factory.setExpandEntityReferences(false);
    	DocumentBuilder docBuilder = factory.newDocumentBuilder(); 
    	Document doc = docBuilder.parse(new File(filePath)); 
    	XPath xPath =  XPathFactory.newInstance().newXPath();
    	// The absolute path selects only title elements that are direct children of a root element
    	// named titles. For example, a root titles with three title children yields three nodes,
    	// and title elements nested deeper are not selected.
    	NodeList nodeSet = (NodeList) xPath.evaluate(XPATH_TITLE, doc, XPathConstants.NODESET);
    	if (nodeSet!=null){
    		
    			// One UnMarshaller instance is reused for every node in the set.
    			UnMarshaller<Title> unMarshaller = new UnMarshaller<Title>();
    			for (int i=0; i< nodeSet.getLength(); i++){	
    				Node node = nodeSet.item(i);
    				titles.add(unMarshaller.unmarshal(node));
    			}         
    	}
    	return titles;
    }
    /**
     * Follows the same parse steps as parseTitles but selects planner elements. It returns a List
     * of Planner objects in document order, or an empty list when the root is not planners.
     */
    private List<Planner> parsePlanners(String filePath) throws Exception{
    	List<Planner> planners = new ArrayList<Planner>();        
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	// do not resolve external entities or DTDs
    	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    	factory.setExpandEntityReferences(false);
    	DocumentBuilder docBuilder = factory.newDocumentBuilder(); 
    	Document doc = docBuilder.parse(new File(filePath)); 
    	XPath xPath =  XPathFactory.newInstance().newXPath();

    	// Only planner elements directly under a root element named planners are selected.
    	NodeList nodeSet = (NodeList) xPath.evaluate(XPATH_PLANNER, doc, XPathConstants.NODESET);
    	if (nodeSet!=null){
    		UnMarshaller<Planner> unMarshaller = new UnMarshaller<Planner>();
    		for (int i=0; i< nodeSet.getLength(); i++){
    			Node node = nodeSet.item(i);
    			Planner planner =  unMarshaller.unmarshal(node);
    			planners.add(planner);
    		}

    	}

    	return planners;
    }
}
