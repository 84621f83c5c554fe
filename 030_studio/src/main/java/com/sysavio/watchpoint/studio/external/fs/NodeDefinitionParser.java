package com.sysavio.watchpoint.studio.external.fs;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.util.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds node definitions from the XML files in one directory. A single instance keeps its nodes
 * and deferred superstates between calls, so use a fresh parser for each parse.
 */
public class NodeDefinitionParser {

    private static final String NODE_DEFINITION_XPATH = "//super-state/nodeDefinition";
    private static final String RECEIVE_XPATH = "//receive";
    private static final String SEND_XPATH = "//send";

    private static final String DEFINITION_NAME = "definitionName";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String RESOURCE_TYPE = "resourceType";
    private static final String SUPER_STATE = "super-state";
    private static final String AUTO_TASK = "auto-task";

    private String location;
    private Set<Message> messages;
    private Set<NodeDefinitionDTO> nodes;

    /**
     * Superstates whose children are resolved only after every file has been read, because a child
     * may come from a file parsed later.
     */
    private Map<NodeDefinitionDTO, Node> deferred;

    private static final Logger logger = Logger.getLogger(NodeDefinitionParser.class);

    public NodeDefinitionParser(String location, Set<Message> messages) {
        this.location = location;
        this.messages = messages;
        nodes = new HashSet<NodeDefinitionDTO>();
        deferred = new HashMap<NodeDefinitionDTO, Node>();
    }

    /**
     * Parse the directory and return a collection of NodeDefinitionDTOs.
     */
    public Collection<NodeDefinitionDTO> parse() {
        File dir = new File(location);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // Matches any name ending in "xml", not only ".xml", and ignores case.
                    return name.toLowerCase().endsWith("xml");
                }
            });

            // listFiles returns null on an I/O error; the result is then an empty set.
            if (files == null) {
                // No nodes were found
                return nodes;
            }

            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                try {
                    NodeDefinitionDTO node = parse(file);
                    if (node != null) {
                        nodes.add(node);
                    }
                    // A null node would throw here, and the catch would log the file as ignored
                    // even though nothing was added.
                    logger.debug("Parsed node " + node.getName());
                } catch (Exception e) {
                    // A file that fails to parse is skipped, so one bad file does not stop the
                    // rest.
                    logger.warn("Ignored node definition file " + file.getAbsolutePath() + " - " + e.getMessage());
                }
            }

            // Runs only after every file has been added to nodes, so each child can be found by
            // name.
            for (Iterator<NodeDefinitionDTO> superstates = deferred.keySet().iterator();superstates.hasNext();) {
                NodeDefinitionDTO superstate = superstates.next();
                try {
                    parseSuperState(superstate, deferred.get(superstate));
                } catch (Exception e) {
                    // Some of the embedded nodedefinitions could be ignored
                    // Don't add those definitions
                    nodes.remove(superstate);
                    logger.warn("Ignored superstate node definition (" + superstate.getName() + ") - " + e.getMessage());
                }
            }

            return nodes;
        }
        return nodes;
    }

    /**
     * Parse the xml file and return the node.
     */
    public NodeDefinitionDTO parse(File file) throws TransformerException, XPathException {

        NodeDefinitionDTO node = new NodeDefinitionDTO();

        // The GPD is parsed before the node XML, so node has no name yet if parseGpd throws.
        Document document = FileUtil.readDocument(file.getAbsolutePath());

        // Assumption here is that the GPD file is based on the same name of the
        // node xml - replace xml with gpd
        File gpd = new File(file.getAbsolutePath().replaceFirst("(?i)\\.xml$", ".gpd"));
        // Parse the gpd
        parseGpd(node, gpd);

        // Parse the node xml
        parseNodeDefinition(node, document.getDocumentElement());

        // Normalize location, remove drive letter and keep only the last four segments
        IPath path = new Path(file.getAbsolutePath());
        // Keeps the last four segments; for example /a/b/c/d/e/f.xml becomes d/e/f.xml with its
        // parent. Fewer than four segments keeps the whole path.
        path = path.removeFirstSegments(Math.max(0, path.segmentCount() - 4));
        path = path.setDevice("");
        node.setPath(path.toString());
        return node;
    }

    protected void parseNodeDefinition(NodeDefinitionDTO node, Node n) throws TransformerException, XPathException{
        parseXml(node, n);
        parseProperties(node, n);
        // Superstates are deferred and get no message here; every other node has its message
        // resolved now.
        if (node.getType() == NodeDefinitionType.SuperState) {
            deferred.put(node, n);
        } else {
            parseMessage(node, n);
        }
    }

    /**
     * Parse this supernode.
     *
     * @param node the base node to add to, without the message.
     * @param n the xml document node.
     */
    protected void parseSuperState(NodeDefinitionDTO node, Node n) throws XPathException, TransformerException {
        // Look for inner nodes
        XPath xpath = XPathFactory.newInstance().newXPath();
        // The expression starts with //, so it searches the whole document, not only below n.
        NodeList nodelist = (NodeList) xpath.evaluate(NODE_DEFINITION_XPATH, n, XPathConstants.NODESET);
        // Parse all the embedded node definitions
        for (int i = 0; i < nodelist.getLength(); i++) {
            Element e = (Element) nodelist.item(i);
            String name = e.getAttribute(DEFINITION_NAME);
            // Look for this name in the set of nodes that were found
            for (Iterator<NodeDefinitionDTO> it = nodes.iterator(); it.hasNext();) {
                NodeDefinitionDTO dto = it.next();
                // If no parsed node has this name, the embedded definition is silently skipped.
                if (name.equals(dto.getName())) {
                    node.addChild(dto);
                    // A child without messages adds no message to the superstate.
                    if (dto.getMessages() != null && !dto.getMessages().isEmpty()) {
                        node.addMessage(dto.getMessages().iterator().next());
                    }
                    // We have a match, stop looking
                    break;
                }
            }
        }
    }

    /**
     * Parse the properties of the Element.
     *
     * @param node the base node to add to, without the message.
     * @param n the xml document node.
     */
    protected void parseProperties(NodeDefinitionDTO node, Node n) {
        // Node properties
        Element e = (Element)n;
        String name = e.getAttribute(NAME);
        // Find the name
        node.setName(name);
        NodeList children = e.getElementsByTagName(SUPER_STATE);
        // Searches all descendants, so a super-state element at any depth makes this a superstate.
        if (children == null || children.getLength() == 0) {
            // If this node doesn't have a super-state child, then it is not a supernode
            node.setType(NodeDefinitionType.MessageNode);
        } else {
            node.setType(NodeDefinitionType.SuperState);
        }
    }

    /**
     * Parse the xml of the node.
     *
     * @param node the base node to add to, without the message.
     * @param n the xml document node.
     */
    protected void parseXml(NodeDefinitionDTO node, Node n) throws TransformerException {
        // Clear the resourceType & id attribute
        Element e = (Element)n;
        // Both attributes are cleared before serialising, so the stored XML does not keep them.
        e.removeAttribute(RESOURCE_TYPE);
        // Same with the id, if there is one
        if (e.hasAttribute(ID)) {
            e.removeAttribute(ID);
        }

        String xml = FileUtil.convertDocument(n);
        node.setXml(xml);
    }

    /**
     * Parse the gpd of the node.
     *
     * @param node the base node to add to, without the message.
     * @param file the gpd file.
     */
    protected void parseGpd(NodeDefinitionDTO node, File file) throws TransformerException {
        if (!file.exists()) {
            // A node without a matching GPD file fails and is skipped by the directory parse.
            throw new StudioRuntimeException("No GPD found for node " + node.getName());
        }
        Document document = FileUtil.readDocument(file.getAbsolutePath());
        String xml = FileUtil.convertDocument(document);
        node.setGpd(xml);
    }

    /**
     * Parses the (optional) message from the autotask.
     *
     * @param node the base node to add to, without the message.
     * @param n the xml document node.
     */
    protected void parseMessage(NodeDefinitionDTO node, Node n) throws XPathException {
        String uid = parseUid(n);
        if (uid == null) {
            // Message is optional - if there isn't a uid, just return
            return;
        }
        // Look for that message uid
        Message message = getMessage(uid);
        if (message == null) {
            // A uid that is present but unknown is an error, unlike a missing uid.
            throw new StudioRuntimeException("No message uid [" + uid + "] found for " + node.getName());
        }
        Set<Message> messages = new HashSet<Message>();
        messages.add(message);
        node.setMessages(messages);
    }

    /**
     * Return the uid from the (optional) autotask.
     *
     * @param n the xml document node.
     */
    protected String parseUid(Node n) throws XPathException {
        Element e = (Element)n;
        // Looks only at direct children; a deeper auto-task element is not found.
        NodeList autotasks = e.getChildNodes();
        for (int i = 0; i < autotasks.getLength(); i++) {
            Node autotask = autotasks.item(i);
            if (autotask instanceof Element && autotask.getNodeName().equals(AUTO_TASK)) {
                XPath xpath = XPathFactory.newInstance().newXPath();
                String uid = (String)xpath.evaluate(SEND_XPATH, autotask, XPathConstants.STRING);
                // If the send uid is blank, the receive uid is used; only the first auto-task is
                // used.
                if (uid == null || uid.trim().length() == 0) {
                    uid = (String)xpath.evaluate(RECEIVE_XPATH, autotask, XPathConstants.STRING);
                }
                // May return an empty string when neither send nor receive holds a value, and
                // getMessage then fails to match it.
                return uid.trim();
            }
        }
        return null;
    }

    private Message getMessage(String uid) {
        for (Iterator<Message> it = messages.iterator(); it.hasNext();) {
            Message message = it.next();
            if (message.getUid().equals(uid)) {
                return message;
            }
        }
        return null;
    }
}
