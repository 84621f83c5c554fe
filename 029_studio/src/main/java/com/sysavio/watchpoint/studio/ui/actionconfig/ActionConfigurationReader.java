package com.sysavio.watchpoint.studio.ui.actionconfig;

import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.jbpm.gd.common.model.GenericElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class that reads the Action class configuration from the Action class
 * definition XML file.
 * 
 */
class ActionConfigurationReader
{
    
    /** Logging object. */
    private static final Logger logger = Logger.getLogger(ActionConfigurationReader.class);
    
    /** The resource for the action class XML file. */
    private static final String RESOURCE_NAME = "/ActionClasses.xml";
    
    /** The xpath used to locate the action classes in the config xml. */        
    private static final String ACTION_CLASSES_XPATH = "//class/@name";
    
    /** The Validation Service that will be used. */
    private IValidationService validationService;
    
    
    /**
     * One validation service is created per reader and reused for every variable name check.
     */
    public ActionConfigurationReader()
    {
        validationService = ValidationServiceFactory.createFactory().createValidationService();
    }
    
    
    /**
     * Reads the configuration of the Action Classes from the configuration xml.
     * 
     * @return the action class configurations, keyed by class name
     * @throws ActionConfigurationException
     */
    public Map<String, ActionClassConfiguration> read() throws ActionConfigurationException 
    {
        Map<String, ActionClassConfiguration> actionClasses = new HashMap<String, ActionClassConfiguration>();
        try
        {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            // The file is read from the classpath root; a missing resource makes parsing fail, and
            // that failure is wrapped below like any other.
            Document document = docBuilder.parse(getClass().getResourceAsStream(RESOURCE_NAME));

            XPathFactory xPathFactory = XPathFactory.newInstance();
            XPath xPath = xPathFactory.newXPath();
        
            // Obtain the names of all the Action classes defined.
            NodeList classList = (NodeList)xPath.evaluate(ACTION_CLASSES_XPATH, document, XPathConstants.NODESET);
            // An empty result yields an empty map rather than an error.
            int classListSize = (classList != null) ? classList.getLength() : 0;
            for (int currentClassIndex = 0; currentClassIndex < classListSize; currentClassIndex++)
            {
                Node currentClass = classList.item(currentClassIndex);
                String className = currentClass.getNodeValue();
            
                // Skip class names that are blank.
                if (className == null || className.trim().length() == 0) continue;
            
                // Obtain all variable nodes for the class.
                String xPathExpression = "//class[@name='" + className + "']/variable";
                // This selects the variables of every class element with this name, so classes
                // sharing a name have their variables merged.
                NodeList actionVariables = (NodeList)xPath.evaluate(xPathExpression, document, XPathConstants.NODESET);
            
                // The map is keyed by class name, so a repeated class name replaces its earlier
                // entry with the same merged result.
                List<ActionVariableConfiguration> variables = new ArrayList<ActionVariableConfiguration>();
                List<String> variableNames = new ArrayList<String>();
                int variableCount = (actionVariables != null) ? actionVariables.getLength() : 0;
                for (int currentVariableIndex = 0; currentVariableIndex < variableCount; currentVariableIndex++)
                {
                    Node currentVariableNode = actionVariables.item(currentVariableIndex);
                    // Non-element nodes are ignored.
                    if (currentVariableNode instanceof Element)
                    {
                        // Create a new variable configuration.
                        Element currentVariableElement = (Element)currentVariableNode;
                        String variableName = currentVariableElement.getAttribute("name");
                        // Names rejected by the validation service are logged and dropped; the
                        // class is still added without them.
                        if (isInvalidVariableName(variableName))
                        {
                            String msg = "The Action Class with name: " + className 
                                         + " contains a variable with an invalid name: " + variableName 
                                         + ", skipping variable.";
                            logger.warn(msg);
                        }
                        else if (variableNames.contains(variableName)) 
                        {
                            // The variable names need to be unique.
                            String msg = "The Action Class with name: " + className 
                                        + " contains a more than one variable with name: " + variableName 
                                        + ", skipping duplicate variables.";
                            logger.warn(msg);
                        }
                        else
                        {
                            // DOM getAttribute returns an empty string for a missing attribute, so
                            // a missing "required" parses to false and a missing rule becomes ""
                            // rather than null.
                            boolean required = Boolean.parseBoolean(currentVariableElement.getAttribute("required"));
                            String validationRule = currentVariableElement.getAttribute("validationRule");
                            variables.add(new ActionVariableConfiguration(variableName, required, validationRule));
                            variableNames.add(variableName);
                        }
                    }
                }
            
                // Create an entry for this Action Class configuration.
                actionClasses.put(className, new ActionClassConfiguration(className, variables));
            }
        }
        catch (Exception error)
        {
            // Wrap any exceptions that occur.
            String msg = "Failed to load Action Class configuration from file: " + RESOURCE_NAME;
            // Any failure, including parse, XPath or validation errors, discards the partly built
            // map; no partial configuration is returned.
            throw new ActionConfigurationException(msg, error);
        }
        return actionClasses;
    }
    
    
    /**
     * Helper method that takes a String and determines if it is a valid name
     * to use for an ActionVariable name.
     * This method makes use of the ValidationService to perform the check.
     *  
     * @param name the name of the variable
     * @return true if the value supplied is invalid.
     */
    private boolean isInvalidVariableName(String name)
    {
        GenericElement element = new GenericElement();
        element.setName(name);
        List<ValidationMessage> validationMessages = this.validationService.validateActionVariableName(element);
        // Any returned message marks the name invalid; a null or empty list counts as valid.
        if (validationMessages != null && validationMessages.size() > 0)
        {
            return true;
        }
        return false;
    }
    
}
