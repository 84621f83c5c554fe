package com.sysavio.workflow.adaptor.handler;

import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Unmarshaller;
import com.sysavio.workflow.util.XMLDocumentUtility;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Responsible for transforming SS message to an Anystream SubmitJob message format.
 */
public class SubmitJobTransformer extends XMLTemplateHandler
{
    private static final String OUTPUT_TAG_SUFFIX = "-output-dir";
    private static final String OUTPUT_TAG_WPCL_KEY = "format";
    private static final String DEST_DIR_WPCL_KEY = "dest-dir";
    private static final String JOB_PROFILE_WPCL_KEY = "job-profile";
    
    private static final Logger logger = Logger.getLogger(SubmitJobTransformer.class);
    
    
    public SubmitJobTransformer()
    {
        
    }

    
    public SubmitJobTransformer(IHandlerConfiguration conf)
    {
        super(conf);
    }
    
    /**
     * Converts the message through the template and adds the profile and output directories
     * @param msg Original message
     * @return Converted HTTP message
     * @throws HandlerException any Exception
     */
    @Override
    public IMessage process(IMessage msg) throws HandlerException
    {
        IMessage ret = null;
        IMessage converted = super.process(msg);
        try
        {
            // The WPCL values are read from the original message, not from the template output,
            // because the converted payload no longer carries them.
            WorkflowMessage wpcl = getWPCL(msg);
            Document document = XMLDocumentUtility.loadXml(converted.getPayload().getContent());
            String profileDir = getJobProfile(wpcl);
            addProfileDir(document, profileDir);
            String dir = getDestinationDir(wpcl);
            // The format value is trimmed so stray whitespace cannot end up in the element name; a
            // null format value makes this line throw, and the catch below wraps that as a
            // HandlerException.
            String outputTag = getOutputTag(wpcl).trim();
            // The element name is the format plus the suffix, so a format of "mp4" produces an
            // element named "mp4-output-dir" holding the destination directory.
            addOutputDirNode(document, outputTag + OUTPUT_TAG_SUFFIX, dir);
            HTTPPayload payload = new HTTPPayload(XMLDocumentUtility.convertToString(document));
            ret = new HTTPMessage(payload);
            return ret;
        }
        catch (Exception e)
        {
            throw new HandlerException(e);
        }
        
    }
    
    /**
     * Convert the message into WPCL format
     * @param message Original message
     * @return Constructed WPCL message
     * @throws Exception any Exception
     */
    protected WorkflowMessage getWPCL(IMessage message) throws Exception
    {
        Document document = XMLDocumentUtility.loadXml(message.getPayload().getContent());
        return Unmarshaller.unmarshal(document);
    }
    
    /**
     * Find the job profile key in the given workflow message 
     * @param wpcl Message of type WPCL
     * @return Job profile
     */
    protected String getJobProfile(WorkflowMessage wpcl)
    {
        return wpcl.getValue(JOB_PROFILE_WPCL_KEY);
    }
    
    /**
     * Find the job destination directory
     * @param wpcl Message of type WPCL
     * @return Destination directory
     */
    protected String getDestinationDir(WorkflowMessage wpcl)
    {
        return wpcl.getValue(DEST_DIR_WPCL_KEY);
    }
    
    /**
     * Find the output tag key in the given workflow message
     * @param wpcl Message of type WPCL
     * @return Tag
     */
    protected String getOutputTag(WorkflowMessage wpcl)
    {
        return wpcl.getValue(OUTPUT_TAG_WPCL_KEY);
    }
    
    /**
     * Load profile directory from a separate configuration parameter
     * @param document W3C XML DOM document
     * @param profile Profile directory value
     * @throws HandlerException any Exception
     */
    protected void addProfileDir(Document document, String profile) throws HandlerException
    {
        IHandlerConfiguration conf = getConfiguration();
        // An empty or missing profile is rejected before any configuration lookup or document
        // change.
        if (profile == null || profile.length() == 0)
        {
            throw new HandlerException("Job profile is missing");
        }
        String key = conf.getParameterValue("PROFILE_DIR_ELEMENT");
        String ext = conf.getParameterValue("JOB_PROFILE_EXT");
        // The path is plain concatenation with no separator added, so a PROFILE_DIR of "/p/" with
        // profile "hd" and extension ".xml" gives "/p/hd.xml".
        String value = conf.getParameterValue("PROFILE_DIR") + profile + ext;
        logger.debug("Setting profile dir " + key + " to " + value);
        try
        {
            // The existing profile directory node is reused, so the template must contain one; if it is
            // absent, the null node fails here and is reported as a failure to add the profile
            // directory.
            Node node = getProfileDirNode(document);
            node.setTextContent(value);
            // Appending a node that is already in the document moves it to be the last child of
            // the root element.
            document.getDocumentElement().appendChild(node);
        }
        catch (Exception e)
        {
            throw new HandlerException("Failed to add profile directory to message", e);
        }
    }
    
    /**
     * Get the profile directory node named by PROFILE_DIR_ELEMENT, or profile-dir when unset
     * @param document W3C XML DOM document
     * @return node
     * @throws Exception any Exception
     */
    protected Node getProfileDirNode(Document document) throws Exception
    {
        XPath xpath = XPathFactory.newInstance().newXPath();
        String element = getConfiguration().getParameterValue("PROFILE_DIR_ELEMENT");
        if (element == null || element.length() == 0)
        {
            element = "profile-dir";
        }
        // Only the first matching element in document order is returned.
        return (Node)xpath.evaluate("//" + element, document, XPathConstants.NODE);
    }
    
    /**
     * Create a new node with the given name under the AnyStream job xml document
     * @param document W3C XML DOM document
     * @param name Name of the node
     * @param dir Value of the node
     */
    protected void addOutputDirNode(Document document, String name, String dir)
    {
        // The name must be a valid XML element name, or createElement throws and process wraps the
        // error.
        Node node = document.createElement(name);
        node.setTextContent(dir);
        document.getDocumentElement().appendChild(node);
    }
    
}
