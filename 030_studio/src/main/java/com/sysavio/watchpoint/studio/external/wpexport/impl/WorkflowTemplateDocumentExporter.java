package com.sysavio.watchpoint.studio.external.wpexport.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.LoopNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.NodeGroup;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.ModelHandler;
import com.sysavio.watchpoint.studio.util.FileUtil;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;
import com.sysavio.watchpoint.studio.util.XMLDocumentUtility;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.jbpm.gd.jpdl.model.AbstractNode;
import org.jbpm.gd.jpdl.model.Description;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.ProcessState;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WorkflowTemplateDocumentExporter {
    private static final String TEMPLATE_DOC = "workflow.html";

    private static final String DOC_TEMPLATE = "workflow_template.html";

    private static final String N_A = "N/A";

    private static WorkflowTemplateDocumentExporter exporter = null;
    private static IResourceTypeService resourceTypeService;

    private WorkflowTemplateDocumentExporter() {
    }

    /**
     * Synchronized so that concurrent callers create a single exporter and a single resource type
     * service.
     */
    public static synchronized WorkflowTemplateDocumentExporter getInstance() {
        if (exporter == null) {
            exporter = new WorkflowTemplateDocumentExporter();
            // The service is created only alongside the first instance and is then shared by all
            // exports.
            resourceTypeService = ServiceFactory.createFactory().createResourceTypeService();
        }
        return exporter;
    }

    /**
     * Walks through the given template file and creates an HTML document describing all the flow
     * elements in the template.
     * 
     * @param templateJpdlFile
     */
    public void export(IFile templateJpdlFile) throws Exception {
        String xml = new String(FileUtil.readFile(templateJpdlFile.getContents()));
        WorkflowTemplate template = SemanticElementUtil.createWorkflowTemplate(xml);

        // Fetch graph info
        IFile gpdFile = templateJpdlFile.getParent().getFile(new Path("processdefinition.gpd"));
        String gpdXml = new String(FileUtil.readFile(gpdFile.getContents()));
        Document gpdDom = getGpdXMlDom(gpdXml);
        XPath xpath = XPathFactory.newInstance().newXPath();

        // The output is written into the template's folder and replaces any earlier document
        // there.
        IFile destFile = templateJpdlFile.getParent().getFile(new Path(TEMPLATE_DOC));

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("templateName", template.getName());
        map.put("templateVersion", template.getVersion());
        // Fetch template description and convert line break into <br/>
        map.put("templateDescription", getActualDescription(template.getDescription()));

        // Fetch all resource types.
        map.put("allResourceTypes", getAllResourceType(template));

        map.put("allSubProcesses", getAllSubProcesses(template));

        // Fetch all required variables for this template
        map.put("requiredVariables", getAllRequiredVariable(template));

        // Fetch node details as JSON
        map.put("nodeDescriptions",
                serializeObjectToJson(generateAllNodeDescriptions(template, gpdDom, xpath)));

        // Set current year
        map.put("currentYear", new SimpleDateFormat("yyyy").format(new Date()));

        // write to file
        exportToFile(map, destFile);
    }

    /**
     * Return all node elements in a template regardless it's literal node or a node inside a loop
     * 
     * @param template
     * @return
     */
    private List<NodeElement> getAllNodesInTemplate(WorkflowTemplate template) {
        List<NodeElement> nodes = new ArrayList<NodeElement>();
        for (NodeElement node : template.getNodeElements()) {
            if (node instanceof LoopNode) {
                LoopNode loop = (LoopNode) node;
                for (NodeElement nodeInLoop : loop.getNodeElements()) {
                    nodes.add(nodeInLoop);
                }
            }
            // A loop's inner nodes are listed before the loop itself. Only one level of loop
            // nesting is flattened.
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * Convert description in the special format into a plain string.
     * 
     * @param description
     * @return
     */
    private String getActualDescription(Description description) {
        if (description != null) {
            // Appending a newline lets the regex also remove an "@" line that is the last line.
            // "." does not match a newline, so each match runs from an "@" to the end of its line,
            // including text before the "@" on that line. For example, "Hello\n@author x" becomes
            // "Hello\n@author x\n" and then "Hello\n".
            String tmpDesc = (description.getDescription() + "\n").replaceAll("@.*\n", "");

            // The result is empty only when everything was "@" content. Returning here keeps the
            // substring below from being called with a negative end index.
            if (tmpDesc.length() == 0) {
                return tmpDesc;
            }

            // Drops the one trailing character left after the replace, which is the added newline
            // or the newline that ended the last kept line. "Hello\n" becomes "Hello".
            tmpDesc = tmpDesc.substring(0, tmpDesc.length() - 1);
            // Without MULTILINE, "^" and "$" match only at the ends of the whole string. So only
            // one leading and one trailing newline are stripped before the inner line breaks
            // become <br/>.
            return tmpDesc.replaceAll("^\n", "").replaceAll("\n$", "").replace("\n", "<br/>");
        }
        return "";
    }

    private String getResourceTypeName(String systemId) {
        if (systemId != null) {
            ResourceType resourceType = resourceTypeService.getResourceTypeBySystemId(systemId);
            if (resourceType != null) {
                return resourceType.getName();
            }
        }
        // A null system id falls through to here and is rendered as "null - [Resource Type Not
        // imported!!]".
        return systemId + " - [Resource Type Not imported!!]";
    }

    /**
     * The system id is the first two characters of the message id, or the next two when the
     * message id starts with "01".
     */
    private String getSystemIdByMessageId(String messageId) {
        System.out.println(messageId);
        // The message id needs at least 2 characters, and at least 4 when it starts with "01";
        // shorter ids make substring throw. "12ab" gives "12", and "0105xy" gives "05".
        String firstTwo = messageId.substring(0, 2);
        
        if(!"01".equals(firstTwo)){
        	return firstTwo;
        }
        
        return messageId.substring(2, 4);
    }

    private String getResourceTypeNameForNodeDefinition(NodeDefinition nodeDef) {
        System.out.println(nodeDef.getName());
        // A message node not yet bound to a resource type's definition has no node (its validation says so).
        if (nodeDef.getNode() == null) {
            return N_A;
        }
        // If a SuperState holds no NodeDefinition, this stays empty and the system id lookup
        // throws.
        String messageUid = "";
        if (nodeDef.getLabel().equals("SuperState")) {
            NodeGroup groupNode = (NodeGroup) nodeDef.getNode();
            for (NodeElement subNode : groupNode.getNodeElements()) {
                if (subNode instanceof LoopNode) {
                    LoopNode loopSubNode = (LoopNode) subNode;
                    for (NodeElement nodeInLoop : loopSubNode.getNodeElements()) {
                        if (nodeInLoop instanceof NodeDefinition) {
                            NodeDefinition subNodeDef = (NodeDefinition) nodeInLoop;
                            // This break leaves only the loop's inner iteration. The outer scan
                            // goes on, and a later NodeDefinition or loop among the group's
                            // children replaces this value.
                            messageUid = ((AutomaticTaskNode) subNodeDef.getNode()).getAction()
                                    .getGenericElements()[0].getValue();
                            break;
                        }
                    }
                }
                if (subNode instanceof NodeDefinition) {
                    NodeDefinition subNodeDef = (NodeDefinition) subNode;
                    messageUid = ((AutomaticTaskNode) subNodeDef.getNode()).getAction()
                            .getGenericElements()[0].getValue();
                    // A direct NodeDefinition child ends the whole scan, so the first such child
                    // wins over any earlier loop result.
                    break;
                }
            }
        } else {
        	messageUid = ((AutomaticTaskNode) nodeDef.getNode()).getAction().getGenericElements()[0].getValue();
        }
       
        String systemId = getSystemIdByMessageId(messageUid);      
        return getResourceTypeName(systemId);
    }

    /**
     * Gets the names of all resource types used in this template.
     * 
     * @param template
     * @return List A sorted list of distinct resource type names
     */
    private List<String> getAllResourceType(WorkflowTemplate template) {

        List<String> resourceTypes = new ArrayList<String>();
        for (NodeElement node : getAllNodesInTemplate(template)) {
            if (node instanceof NodeDefinition) {
                String resourceTypeName = getResourceTypeNameForNodeDefinition((NodeDefinition) node);
                // Names are de-duplicated before sorting, so each resource type appears once in
                // alphabetical order.
                if (!resourceTypes.contains(resourceTypeName)) {
                    resourceTypes.add(resourceTypeName);
                }
            }
        }

        // sort
        Collections.sort(resourceTypes);
        return resourceTypes;
    }

    /**
     * Gets all sub process names used in this template.
     * 
     * @param template
     * @return List A list of String where each String contains the sub process name
     */
    private List<String> getAllSubProcesses(WorkflowTemplate template) {
        List<String> subProcesses = new ArrayList<String>();
        for (NodeElement node : getAllNodesInTemplate(template)) {
            if (node instanceof ProcessState) {
                String templateName = ((ProcessState) node).getSubProcess().getName();
                // Sub-processes reached through several nodes are listed once.
                if (!subProcesses.contains(templateName)) {
                    subProcesses.add(templateName);
                }
            }
        }
        // sort
        Collections.sort(subProcesses);

        return subProcesses;
    }

    /**
     * Gets all variables required by this template with their name, mapped name and type.
     * 
     * @param template
     * @return
     */
    private List<Map<String, String>> getAllRequiredVariable(WorkflowTemplate template) {
        List<Map<String, String>> reqVars = new ArrayList<Map<String, String>>();
        for (WPVariable var : ModelHandler.getStartStateVariables(template.getStartState())) {
            // Only variables whose access is exactly this string count as required; any other
            // order or spacing is skipped.
            if ("read,write,required".equals(var.getAccess())) {
                Map<String, String> reqVar = new HashMap<String, String>();
                reqVar.put("name", var.getName());
                reqVar.put("disName", var.getMappedName());
                reqVar.put("type", var.getType());
                reqVars.add(reqVar);
            }
        }
        return reqVars;
    }

    private String serializeObjectToJson(Object obj) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Writes all node maps, including optional geometry keys, as a JSON array of objects.
            new ObjectMapper().writeValue(out, obj);
            return out.toString();
        } finally {
            out.close();
        }
    }

    private Document getGpdXMlDom(String gpdXml) throws Exception {
        return XMLDocumentUtility.loadXml(gpdXml);
    }

    private Map<String, Object> createGpdInfo(Element gpdNode, Element parentGpdNode) {
        Map<String, Object> gpdInfo = new HashMap<String, Object>();
        gpdInfo.put("x", getActualGpdValue("x", gpdNode, parentGpdNode));
        gpdInfo.put("y", getActualGpdValue("y", gpdNode, parentGpdNode));
        // Width and height must be present integer attributes; a missing or non-numeric value
        // makes parseInt throw.
        gpdInfo.put("width", Integer.parseInt(gpdNode.getAttribute("width")));
        gpdInfo.put("height", Integer.parseInt(gpdNode.getAttribute("height")));
        return gpdInfo;
    }

    private Integer getActualGpdValue(String attr, Element gpdNode, Element parentGpdNode) {
        // Nodes inside a node-container store positions relative to the container, so the
        // container's offset is added. A node at x=10 inside a container at x=100 ends at x=110.
        return Integer.parseInt(gpdNode.getAttribute(attr))
                + (parentGpdNode == null ? 0 : Integer.parseInt(parentGpdNode.getAttribute(attr)));
    }

    private List<Element> getNodesInGpdByPath(Node domNode, XPath xpath, String path)
            throws Exception {
        List<Element> elements = new ArrayList<Element>();
        NodeList nodeList = (NodeList) xpath.compile(path)
                .evaluate(domNode, XPathConstants.NODESET);
        // Kept as a guard, although evaluating a node set returns a list that may simply be empty.
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                elements.add((Element) nodeList.item(i));
            }
            return elements;
        }
        return elements;
    }

    /**
     * Walk through the whole GPD, and add all the nodes in it (not only the nodes under
     * root-container, but also the nodes under a node-container).
     * 
     * @param gpdDom
     * @return Map<String, Map<String, Object>> Key is the nodeName, value is a map with four
     *         entries: x, y, width and height. The x and y are actual geometry information of the
     *         node.
     * @throws Exception
     */
    private Map<String, Map<String, Object>> getAllGpdInfo(Document gpdDom, XPath xpath)
            throws Exception {
        Map<String, Map<String, Object>> allGpdInfo = new HashMap<String, Map<String, Object>>();
        List<Element> nodes = getNodesInGpdByPath(gpdDom, xpath, "/root-container/node");
        for (Element node : nodes) {
            // Geometry is keyed by node name, so a later node with the same name, including one
            // inside a container, overwrites an earlier entry.
            allGpdInfo.put(node.getAttribute("name"), createGpdInfo(node, null));
        }

        List<Element> loopNodes = getNodesInGpdByPath(gpdDom, xpath, "/root-container/node-container");
        for (Element loopNode : loopNodes) {
            allGpdInfo.put(loopNode.getAttribute("name"), createGpdInfo(loopNode, null));
            // Only direct "node" children of each container are read; deeper nesting is not
            // collected.
            List<Element> subNodes = getNodesInGpdByPath(loopNode, xpath, "node");
            for (Element subNode : subNodes) {
                allGpdInfo.put(subNode.getAttribute("name"), createGpdInfo(subNode, loopNode));
            }
        }

        // Normalize x, y because X and Y could be negative
        int[] minXY = fetchMinXY(allGpdInfo);
        // The minimum starts at 0, so layouts already at or right of the origin are never shifted.
        // If the smallest x is -40, every x rises by 40 and that node lands at 0, while y stays
        // unchanged unless it is also negative.
        if (minXY[0] < 0 || minXY[1] < 0) {
            // Something is negative, so shift all positions by the absolute value of the min
            for (Map<String, Object> gpdInfo : allGpdInfo.values()) {
                if (minXY[0] < 0) {
                    gpdInfo.put("x", (Integer) gpdInfo.get("x") - minXY[0]);
                }
                if (minXY[1] < 0) {
                    gpdInfo.put("y", (Integer) gpdInfo.get("y") - minXY[1]);
                }
            }
            return allGpdInfo;
        }

        return allGpdInfo;
    }

    private int[] fetchMinXY(Map<String, Map<String, Object>> allGpdInfo) {
        int[] minXY = new int[] { 0, 0 };
        for (Map<String, Object> gpdInfo : allGpdInfo.values()) {
            Integer currentX = (Integer) gpdInfo.get("x");
            if (currentX < minXY[0]) {
                minXY[0] = currentX;
            }
            Integer currentY = (Integer) gpdInfo.get("y");
            if (currentY < minXY[1]) {
                minXY[1] = currentY;
            }
        }
        return minXY;
    }

    private void fillGpdInfoToNodeDesc(Map<String, Object> nodeDesc, Map<String, Object> gpdInfo) {
        if (gpdInfo != null) {
            nodeDesc.put("x", gpdInfo.get("x"));
            nodeDesc.put("y", gpdInfo.get("y"));
            nodeDesc.put("width", gpdInfo.get("width"));
            nodeDesc.put("height", gpdInfo.get("height"));
        }
    }

    private Map<String, Object> createNodeDescription(NodeElement node, Map<String, Object> gpdInfo) {
        Map<String, Object> nodeDesc = new HashMap<String, Object>();
        nodeDesc.put("nodeName", node.getName());
        nodeDesc.put("nodeType", node.getLabel());
        fillGpdInfoToNodeDesc(nodeDesc, gpdInfo);

        if (node instanceof NodeDefinition) {
            NodeDefinition nodeDef = (NodeDefinition) node;
            nodeDesc.put("resourceType", getResourceTypeNameForNodeDefinition(nodeDef));
            nodeDesc.put("message", nodeDef.getDefinitionName());
            // A node without a resource group is only flagged by validation; the builder exports it all the same.
            nodeDesc.put("resourceGroup", nodeDef.getResourceGroup() != null ? nodeDef.getResourceGroup().getName() : N_A);
            nodeDesc.put("subProcess", N_A);
        } else {
            nodeDesc.put("resourceType", N_A);
            nodeDesc.put("message", N_A);
            nodeDesc.put("resourceGroup", N_A);
            if (node instanceof ProcessState) {
                ProcessState subProcess = (ProcessState) node;
                nodeDesc.put("subProcess", subProcess.getSubProcess().getName());
            } else {
                nodeDesc.put("subProcess", N_A);
            }
        }
        // Every node is cast to AbstractNode for its description, so all node elements in the
        // template must extend it.
        nodeDesc.put("description",
                getActualDescription(((AbstractNode) node).getDescription()));
        return nodeDesc;
    }

    /**
     * Fetch all nodes in the template and fill detail information
     * 
     * @param template
     * @param gpdDom
     * @param xpath
     * @return List<Map<String, Object>> value for each node:
     *         <LI>nodeName</LI> <LI>nodeType</LI> <LI>x</LI> <LI>y</LI> <LI>width</LI>
     *         <LI>height</LI> <LI>resourceType</LI> <LI>message</LI> <LI>resourceGroup</LI>
     *         <LI>subProcess</LI> <LI>description</LI>
     */
    private List<Map<String, Object>> generateAllNodeDescriptions(WorkflowTemplate template,
            Document gpdDom, XPath xpath) throws Exception {
        List<Map<String, Object>> nodeDescriptions = new ArrayList<Map<String, Object>>();
        Map<String, Map<String, Object>> allGpdInfo = getAllGpdInfo(gpdDom, xpath);
        for (NodeElement node : getAllNodesInTemplate(template)) {
            // Nodes with no matching GPD entry get a null here, so their description carries no x,
            // y, width or height keys.
            Map<String, Object> gpdInfo = allGpdInfo.get(node.getName());
            nodeDescriptions.add(createNodeDescription(node, gpdInfo));
        }

        return nodeDescriptions;
    }

    /**
     * Fill the information into a template and put the output to a file
     * 
     * @param map
     * @param destFile
     * @throws IOException
     * @throws CoreException
     */
    private void exportToFile(Object map, IFile destFile) throws IOException, CoreException {
        Configuration cfg = new Configuration(Configuration.VERSION_2_3_25);
        cfg.setDefaultEncoding("UTF-8");
        // Template errors are rethrown so that a bad template fails the export instead of writing
        // partial output silently.
        cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        cfg.setLogTemplateExceptions(false);
        // Templates are resolved from the classpath root, so the template file must sit at the
        // root of the bundle's classpath.
        cfg.setClassForTemplateLoading(WorkflowTemplateDocumentExporter.class, "/");

        // Load template from the classpath root
        Template template = cfg.getTemplate(WorkflowTemplateDocumentExporter.DOC_TEMPLATE);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(out);
        try {
            template.process(map, writer);
        } catch (TemplateException e) {
            // Wrapped as IOException to keep this method's declared exceptions unchanged.
            throw new IOException("Error processing freemarker template", e);
        }

        InputStream in = new ByteArrayInputStream(out.toByteArray());
        try {
            // create fails on an existing resource, so an existing file is overwritten through
            // setContents instead.
            if (destFile.exists()) {
                // FORCE also writes when the workspace copy is out of sync with the file system.
                destFile.setContents(in, IResource.FORCE, null);
            } else {
                destFile.create(in, IResource.FORCE, null);
            }
        } finally {
            writer.close();
            in.close();
        }

    }
}
