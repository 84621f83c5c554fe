/*
 * Ingests an XML file named in a workflow message, either a program list of titles or a planner
 * file, and acks with the ids of the titles that were saved. The handler checks the required
 * parameters, reads the file content with retry, parses it into a DOM, and selects either the
 * /titles/title or the /planners/planner nodes. Each node is unmarshalled into an entity, and the
 * whole collection is handed to the PMM service together with the source component, entity and id.
 * The handler runs under the Transactional annotation.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.util.XmlUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.PlannerIngestInfo;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.bind.UnMarshaller;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class IngestScheduleProgramListMessageHandler implements MessageHandler {

	/**
	 * Request parameter names; fileType, filePath, sourceComponentName and sourceId are required,
	 * while sourceEntityName may be absent.
	 */
	private static final String FILE_PATH = "filePath";
	private static final String FILE_TYPE = "fileType";
	/**
	 * fileType must equal one of these two strings exactly after trimming; the check is case
	 * sensitive, so "program list" is rejected.
	 */
	private static final String FILE_TYPE_PROGRAMLIST = "Program List";
	private static final String FILE_TYPE_PLANNER = "Planner";
	private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";
	private static final String SOURCE_ENTITY_NAME = "sourceEntityName";
	private static final String SOURCEID = "sourceId";
	private static final String TITLE_IDS_LIST = "titleIdsList";

	private static final Logger logger = Logger.getLogger(IngestScheduleProgramListMessageHandler.class);

	/**
	 * The paths start at the document root, so a file whose root element is not titles or planners
	 * yields no nodes and an empty collection.
	 */
	private static final String XPATH_PLANNER = "/planners/planner";
	private static final String XPATH_TITLE = "/titles/title";

	@Override
	@Transactional
	public WorkflowMessage handleMessage(final WorkflowMessage message) throws Exception {

		/*
		 * Runs inside a transaction started by the Transactional aspect when
		 * none is active yet.
		 */

		Util.validateRequired(message, FILE_PATH, FILE_TYPE, SOURCE_COMPONENT_NAME, SOURCEID);

		/*
		 * Gather parameters from the input message.
		 */
		String fileType = Util.getStringValueTrimmed(message, FILE_TYPE);
		String filePath = Util.getStringValueTrimmed(message, FILE_PATH);
		String componentName = Util.getStringValueTrimmed(message, SOURCE_COMPONENT_NAME);
		// sourceEntityName is not among the validated parameters, so whatever this returns for a
		// missing value goes on to the service.
		String entityName = Util.getStringValueTrimmed(message, SOURCE_ENTITY_NAME);
		String sourceId = Util.getStringValueTrimmed(message, SOURCEID);

		/*
		 * Validate input
		 */
		validateInput(fileType);

		/*
		 * Get the pmm service.
		 */
		IPMMService pmmService = ServiceRegistry.getDefault().lookup(IPMMService.class);

		logger.debug("fileType=" + fileType);
		// Default result. Once fileType passes validateInput, one of the two branches below always
		// replaces it with the service's result.
		PlannerIngestInfo ingestInfo = new PlannerIngestInfo();

		/*
		 * It is either a title list or a planner file being ingested.
		 */
		if (fileType.equals(FILE_TYPE_PROGRAMLIST)) {
			// A program list is unmarshalled into titles and passed to programListArrived; no
			// planners are read on this path.
			Collection<Title> titles = parseTitles(filePath);
			ingestInfo = pmmService.programListArrived(titles, componentName, entityName, sourceId);
		} else if (fileType.equals(FILE_TYPE_PLANNER)) {
			Collection<Planner> planners = parsePlanners(filePath);
			ingestInfo = pmmService.plannersArrived(planners, componentName, entityName, sourceId);
		}

		// The saved title ids come back as one comma-separated string, which is copied into the
		// ack unchanged.
		String commaSeparatedTitleIdList = ingestInfo.getSavedTitles();
		logger.debug("commaSeparatedTitleIdList=" + commaSeparatedTitleIdList);
		// The ack takes the request's UID and key so the caller can match it to its request.
		WorkflowMessage response = new WorkflowMessage(message.getMessageUID(), message.getKey(),
				WorkflowMessage.MessageType.ack);
		response.putValue(TITLE_IDS_LIST, commaSeparatedTitleIdList);
		return response;
	}

	private void validateInput(String fileType) {

		// The check throws a RuntimeException rather than a MessageHandlerException, so the
		// failure reaches the caller without an ERR code.
		if (!fileType.equals(FILE_TYPE_PROGRAMLIST) && !fileType.equals(FILE_TYPE_PLANNER)) {
			throw new RuntimeException("Value for fileType must be 'Program List' or 'Planner'");
		}
	}

	private Collection<Title> parseTitles(String filePath) throws Exception {
		Collection<Title> titles = new ArrayList<Title>();
		Document doc = parseFile(filePath);
		XPath xPath = XPathFactory.newInstance().newXPath();
		NodeList nodeSet = (NodeList) xPath.evaluate(XPATH_TITLE, doc, XPathConstants.NODESET);
		if (nodeSet != null) {
			// A single unmarshaller is reused for every node, and entities are added in document
			// order.
			UnMarshaller<Title> unMarshaller = new UnMarshaller<Title>();
			for (int i = 0; i < nodeSet.getLength(); i++) {
				Node node = nodeSet.item(i);
				titles.add(unMarshaller.unmarshal(node));
			}
		}
		return titles;
	}

	/**
	 * Mirrors parseTitles but for planner nodes.
	 */
	private List<Planner> parsePlanners(String filePath) throws Exception {
		List<Planner> planners = new ArrayList<Planner>();
		Document doc = parseFile(filePath);
		XPath xPath = XPathFactory.newInstance().newXPath();
		NodeList nodeSet = (NodeList) xPath.evaluate(XPATH_PLANNER, doc, XPathConstants.NODESET);
		if (nodeSet != null) {
			UnMarshaller<Planner> unMarshaller = new UnMarshaller<Planner>();
			for (int i = 0; i < nodeSet.getLength(); i++) {
				Node node = nodeSet.item(i);
				Planner planner = unMarshaller.unmarshal(node);
				planners.add(planner);
			}
		}
		return planners;

	}

	private Document parseFile(String filePath) throws SAXException, IOException {

		/*
		 * Read the file content, retrying if it is not yet available.
		 */
		String content = ContentServerUtil.getFileContentWithRetry(filePath);

		// The content string is encoded as UTF-8 bytes before parsing, using a document builder
		// obtained from XmlUtil.
		return XmlUtil.borrowDocumentBuilder().parse(IOUtils.toInputStream(content, "UTF-8"));

	}

}
