/*
 * Counts the titles in the converted output file and stores a summary string in the titleStats
 * variable. execute reads the file type and the convertedFilepath set earlier in the process, then
 * picks one of two counters. For a program list, one XPath count over the whole document gives "N
 * TITLE(S)". For a planner, each planner element is counted on its own, its date is reformatted
 * from the PMM format to the ADI format read from template properties, and the results are joined
 * as comma-separated date:N TITLE(S) pairs. Both counters parse with external entities and
 * external DTD loading switched off.
 */
package com.sysavio.watchpoint.cms.action.schedule.ingest;

import com.sysavio.watchpoint.cms.util.TemplateProperties;
import com.sysavio.watchpoint.cms.util.schedule.ingest.FileType;
import com.sysavio.watchpoint.cms.util.schedule.ingest.PlannerConstants;
import com.sysavio.watchpoint.cms.util.schedule.ingest.ProgramListConstants;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
*
*Action plugin class                                                                                                          
* Gets the titles statistics for program list and planner. 
* 
*PL titles count statistics - number_of_titles TITLE(S)
*Planner titles count statistics - date1:number_of_titles,date2:number_of_titles 
*/
public class SetTitleStatsAction implements ActionHandler{
	
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(SetTitleStatsAction.class);
	private static String TITLE_STATS = "titleStats";
	private static String CONVERTED_FILE_PATH = "convertedFilepath";
	private static String PMM_DATETIME_FORMAT = "PMM.date.time.format";
	private static String ADI_DATE_FORMAT = "ADI.date.format";
	private static String STATS_DELIMITER = ",";
	private static String FILE_TYPE = "type";

	@Override
	public void execute(ExecutionContext context) throws Exception {		
		String convertedFilepath = (String) context.getVariable(CONVERTED_FILE_PATH);
	
		FileType type = FileType.getFileType((String) context.getVariable(FILE_TYPE));

		// A type that is neither planner nor program list leaves this empty, and the empty string
		// is still written to titleStats.
		String stats = "";
		if(type == FileType.PLANNER) {
			stats = getPlannerTitleStatistics(convertedFilepath);
		} else if(type == FileType.PROGRAM_LIST) {
			stats = getPLTitleStatistics(convertedFilepath);
		}
		context.setVariable(TITLE_STATS, stats);
	}

	private String getPLTitleStatistics(String inputFilepath) {
		DocumentBuilderFactory factory;
		DocumentBuilder docBuilder;
		Document doc;
		NodeList titles;
		XPath xPath;
		try {
			factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			docBuilder = factory.newDocumentBuilder();
			doc = docBuilder.parse(new File(inputFilepath));
			xPath =  XPathFactory.newInstance().newXPath();
			titles = (NodeList) xPath.evaluate(ProgramListConstants.PROGRAMLIST_TITLE_XPATH, doc, XPathConstants.NODESET);
			// Counts every node the expression matches in the document: 12 matches give "12
			// TITLE(S)", and no matches give "0 TITLE(S)".
			return titles.getLength()+" TITLE(S)";
		} catch (XPathExpressionException e) {
			// Each checked failure is rethrown unchecked, so nothing is stored in titleStats when
			// the file cannot be read, parsed or queried.
			throw new RuntimeException(e);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (SAXException e){
			throw new RuntimeException(e);
		} catch (IOException e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns a stat in the following format: date:# of titles,date:# of titles 
	 */
	public String getPlannerTitleStatistics(String inputFilepath) {
		StringBuilder sb = new StringBuilder();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			Document doc = docBuilder.parse(new File(inputFilepath));
			//get all the planner date elements
			NodeList planners = doc.getElementsByTagName(PlannerConstants.PLANNER_ELEMENT);
			for(int i=0; i<planners.getLength(); i++) {
				Element planner = (Element) planners.item(i);
				// Assumes each planner has at least one date child; only the first one is used.
				String date = planner.getElementsByTagName(PlannerConstants.PLANNER_DATE_ELEMENT).item(0).getTextContent();
				int titleCount = 0;
				XPathFactory xpathFactory = XPathFactory.newInstance();
				XPath xpath = xpathFactory.newXPath();
				try{
					XPathExpression expr = xpath.compile(PlannerConstants.PLANNER_TITLE_XPATH);
					// The planner element is passed as the context node, so a relative expression
					// counts only the titles under this planner.
					NodeList result = (NodeList) expr.evaluate(planner, XPathConstants.NODESET);
					titleCount = result.getLength();
				}catch (XPathExpressionException e) {
					// A bad expression is logged and the count stays 0, so the planner still gets
					// an entry.
					logger.error("Error while getting title elements from the planner for date: " + date + " : " + e.getMessage());
				}
				// The comma goes only between entries: two planners with 3 and 5 titles give "d1:3
				// TITLE(S),d2:5 TITLE(S)", where d1 and d2 are the converted dates.
				if(sb.length() > 0) {
					sb.append(STATS_DELIMITER);
				}
				// A date that convert cannot parse becomes empty, leaving an entry such as ":3
				// TITLE(S)".
				sb.append(convert(date) + ":" + titleCount+" TITLE(S)");
			}
		} catch (DOMException e) {
			throw new RuntimeException("Error while getting title stats for: " + inputFilepath , e);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException("Error while parsing: " + inputFilepath , e);
		} catch (SAXException e) {
			throw new RuntimeException("Error while parsing: " + inputFilepath , e);
		}catch (IOException e) {
			throw new RuntimeException("Error while getting title stats for: " + inputFilepath , e);
		}
		// A file with no planner elements yields an empty string.
		return sb.toString();
	}

	/**
	 * Keeps the parser from resolving external entities and external DTDs.
	 */
	private void disableExternalEntities(DocumentBuilderFactory factory) throws ParserConfigurationException {
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// setFeature throws ParserConfigurationException when the parser lacks a feature, and both
		// callers turn that into a RuntimeException.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}

	private String convert(String date) {
		String adiDateFormat;
		String pmmTimeFormat;

		// Null or empty input returns an empty string before any property is read.
		if( ( date == null ) || ( date.length() == 0 ) ) {
			return "";
		}

		try{
			adiDateFormat = TemplateProperties.getString(ADI_DATE_FORMAT);
			pmmTimeFormat = TemplateProperties.getString(PMM_DATETIME_FORMAT);

			// Both formatters are built on each call from the current property values, and as
			// locals they are never shared between threads.
			SimpleDateFormat from = new SimpleDateFormat(pmmTimeFormat);
			SimpleDateFormat to  = new SimpleDateFormat(adiDateFormat);

			return to.format(from.parse(date));
		}catch(ParseException e){
			String errorMsg = "Error parsing date: " + date + " : " + e.toString();
			logger.error(errorMsg);
			return "";
		}
	}	

}
