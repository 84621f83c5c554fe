package com.sysavio.watchpoint.pmm.job.conf;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class reads the jobRules.xml file and is responsible for returning information 
 * about a particular rule, given the rule name. Information about a rule consists
 * of the timer class associated with it.
 *
 */
public class RuleTypeInfoLoader {
	
	private static RuleTypeInfoLoader instance;
	/**
	 * Synchronized so that reads through getTimerClass are thread-safe with the add path.
	 */
	private Map<String, String> ruleTimers = Collections.synchronizedMap(new HashMap<String, String>());
	
	private static String RULEINFOFILE = "jobRules.xml";
	private static String RULE_ELEMENT = "rule";
	private static String RULENAME_ATTR = "name";
	private static String TIME_ELEMENT = "time";
	private static String TIMERCLASS_ATTR = "class";
	private final static Logger logger = Logger.getLogger(RuleTypeInfoLoader.class);
	private volatile boolean loaded;
	
	/**
	 * Singleton; the rule information is loaded only once.
	 */
	private RuleTypeInfoLoader() {
		// Load errors are logged; a failed load is tried again on the next timer lookup.
		readConfig();
		logger.debug("Timer map count = " + ruleTimers.size());
	}
	
	/**
	 * Return an instance of the RuleTypeInfoLoader object.
	 */
	public synchronized static RuleTypeInfoLoader getInstance() {
		// The synchronized method ensures only one instance is built even with concurrent first
		// calls.
		if (instance == null) {
			instance = new RuleTypeInfoLoader();
		}
		return instance;
	}
	
	public Map<String, String> getRuleTimers() {
		return ruleTimers;
	}
	
	public void setRuleTimers(Map<String, String> ruleTimers) {
		// Replacing the map discards the synchronized wrapper unless the caller passes a
		// synchronized one.
		this.ruleTimers = ruleTimers;
	}
	
	/**
	 * Read contents of the jobRules.xml file and store entries 
	 * into maps. 
	 */
	private void readConfig() {
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			Document doc = docBuilder.parse(getClass().getResourceAsStream(RULEINFOFILE));
			NodeList rules = doc.getElementsByTagName(RULE_ELEMENT);
			
			for (int i = 0; i < rules.getLength(); i++) {
				Node currRule = rules.item(i);
				String ruleName = ((Element) currRule).getAttribute(RULENAME_ATTR);
				
				NodeList children = currRule.getChildNodes();
				// Only direct time children are read; every time child of a rule is offered, but
				// only the first is kept.
				for (int j = 0; j < children.getLength(); j++) {
					Node currChild = children.item(j);
					
					if (currChild.getNodeName().equals(TIME_ELEMENT)) {
						String timerClass = ((Element)currChild).getAttribute(TIMERCLASS_ATTR);
						addTimerClass(ruleName, timerClass);
					}
				}
			}
			
			logger.debug("Done parsing " + RULEINFOFILE);
			loaded = true;
			
		} catch (ParserConfigurationException e) {
			String errorMsg = "Error while parsing ruleType info file: ".concat(RULEINFOFILE).concat(e.toString());
			logger.error(errorMsg);
		} catch (SAXException e) {
			String errorMsg = "Exception while trying to parse ruleType info file: ".concat(RULEINFOFILE).concat(e.toString());
			logger.error(errorMsg);
		} catch (IOException e) {
			String errorMsg = "IO exception while trying to parse ruleType info file: ".concat(RULEINFOFILE).concat(e.toString());
			logger.error(errorMsg);
		}
	}
	
	/**
	 * Add an entry to the timer entries map.
	 * @param ruleName name of the rule/group
	 * @param timerClass class of the timer that is associated to this group
	 */
	private synchronized void addTimerClass(String ruleName, String timerClass) {
		// The first entry for a rule name wins; later rules or time elements with the same name
		// are ignored.
		if (ruleTimers.containsKey(ruleName)) {
			logger.debug("Timer class map already has an entry for: " + ruleName);
			return;
		}
		ruleTimers.put(ruleName, timerClass);
	}
	
	/**
	 * Return the timer class associated with a particular rule/group
	 * @param ruleName name of the rule/group
	 * @return String Class for the timer, or an empty string if none is known
	 */
	public String getTimerClass(String ruleName) {
		// The check and get are two separate calls; the map only grows during loading, so a
		// present key stays present.
		if (!loaded) {
			synchronized (this) {
				if (!loaded) readConfig();
			}
		}
		if (ruleTimers.containsKey(ruleName)) return ruleTimers.get(ruleName);
		return new String();
	}
}
