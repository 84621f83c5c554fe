/*
 * Reads an XML specification file through DOM and copies its per-title and per-variable settings
 * onto objects the shared SpecInfo already holds. parse checks the root element and stores its
 * name, then recurses through nested title elements, joining their names into slash-separated
 * paths. For each title, processTitle sets the counts and flags, walks its metadata variables, and
 * only then descends into childTitles. currentTitleInfo is shared by processTitle and
 * processVariables, so a title's variables must be handled before any child title replaces it.
 * Each title path must already be registered in SpecInfo, because the lookup result is used
 * without a null check.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OldSpecParser {

    private String oldSpecPath;
    private SpecInfo specInfo;
    /**
     * Holds the title being filled; processTitle sets it and processVariables reads it to look up
     * fields.
     */
    private TitleInfo currentTitleInfo;

    public OldSpecParser(String path, SpecInfo info)
    {
       oldSpecPath = path;
       specInfo = info;
    }

    public void parse()
        throws Exception
    {
        Document doc = DomUtil.readDocument(oldSpecPath);
        Element root = DomUtil.getFirstChildElement(doc);

        // The comparison ignores case, so <Specification> is accepted too; any other root stops
        // the parse before SpecInfo is touched.
        if ("specification".equalsIgnoreCase(root.getNodeName()) == false)
        {
            throw new Exception("Expected <specification>, got <" + root.getNodeName() + ">");
        }

        specInfo.oldSpecName = root.getAttribute("name");
        // A null parent path marks the top level, so a top-level title's path is just its bare
        // name.
        processChildTitles(root, null);
    }

    private void processChildTitles(Element titleElement, String parentTitlePath)
    {
        NodeList childTitleNodes = titleElement.getChildNodes();
        // Child nodes include text and comment nodes, so only elements named title (in any case)
        // are processed and all other children are skipped.
        for (int x = 0; x < childTitleNodes.getLength(); x++)
        {
            Node node = childTitleNodes.item(x);
            if (node.getNodeType() == Node.ELEMENT_NODE 
                && node.getNodeName().equalsIgnoreCase("title")) 
            {
                processTitle((Element) node, parentTitlePath);
            }
        }
    }

    private void processTitle(Element titleNode, String parentTitlePath)
    {
        String name = DomUtil.getFirstChildElementValue("name", titleNode);
        String currentTitlePath;
        // Example: a title named Episode under the path Series gets the path Series/Episode.
        if (parentTitlePath == null)
            currentTitlePath = name;
        else
            currentTitlePath = parentTitlePath + "/" + name;

        currentTitleInfo = specInfo.findTitleByPath(currentTitlePath);

        currentTitleInfo.min         = StringUtil.parseInteger(DomUtil.getFirstChildElementValue("min",         titleNode));
        currentTitleInfo.max         = StringUtil.parseInteger(DomUtil.getFirstChildElementValue("max",         titleNode));
        currentTitleInfo.batchMin    = StringUtil.parseInteger(DomUtil.getFirstChildElementValue("batchMin",    titleNode));
        currentTitleInfo.batchMax    = StringUtil.parseInteger(DomUtil.getFirstChildElementValue("batchMax",    titleNode));
        currentTitleInfo.hasAsset    = parseBoolean(DomUtil.getFirstChildElementValue("hasAsset",    titleNode));
        currentTitleInfo.hideFileView = parseBoolean(DomUtil.getFirstChildElementValue("hideFileView", titleNode));

        Element metadata = DomUtil.getFirstChildElement("metadata", titleNode);
        if (metadata != null)
        {
            // Variable paths start at /Fields, the same root OldSpecificationHandler uses when it
            // registers paths.
            processVariables(metadata, "/Fields");
        }

        Element childTitles = DomUtil.getFirstChildElement("childTitles", titleNode);
        if (childTitles != null)
        {
            // This must run after processVariables above, because processing the child titles
            // overwrites currentTitleInfo.
            processChildTitles(childTitles, currentTitlePath);
        }

    }

    private void processVariables(Element parentVariableNode, String parentPath)
    {
        NodeList variableNodes = parentVariableNode.getChildNodes(); 
        for (int x = 0; x < variableNodes.getLength(); x++)
        {
            Node variableNode = variableNodes.item(x);
            if (variableNode.getNodeType() == Node.ELEMENT_NODE 
                && variableNode.getNodeName().equalsIgnoreCase("variable")) 
            {
                Element varNode = (Element) variableNode;

                String name = varNode.getAttribute("name");
                boolean attribute      = parseBoolean(varNode.getAttribute("attribute"));
                boolean autoFillable   = parseBoolean(varNode.getAttribute("autoFillable"));
                String autoFillProvider = varNode.getAttribute("autoFillProvider");

                // Attributes get an @ segment: the attribute id under /Fields gives /Fields/@id,
                // while the element city under /Fields/address gives /Fields/address/city.
                String variablePath = null;
                if (attribute == true)
                {
                    variablePath = parentPath + "/@" + name;
                }
                else
                {
                    variablePath = parentPath + "/" + name;
                }

                FieldInfo fi = currentTitleInfo.getFieldInfo(variablePath);
                // A missing FieldInfo only prints a warning; the auto-fill provider is still
                // registered and the child variables are still walked.
                if (fi == null)
                {
                    System.out.println("WARNING: Could not get FieldInfo for " + variablePath);
                }
                else
                {
                    fi.isAttribute = attribute;
                    fi.min = StringUtil.parseInteger(varNode.getAttribute("min"));
                    fi.max = StringUtil.parseInteger(varNode.getAttribute("max"));
                    fi.autoFillable = autoFillable;
                    fi.autoFillProvider = autoFillProvider;
                    fi.job = parseBoolean(varNode.getAttribute("jobParameter"));
                    fi.batch = parseBoolean(varNode.getAttribute("batch"));
                }

                if (!StringUtil.isEmpty(autoFillProvider))
                {
                    specInfo.addAutoFillProvider(autoFillProvider);
                }

                // Nested variables recurse with this variable's full path as their parent,
                // including its @ segment if this one is an attribute.
                processVariables(varNode, variablePath);
            }
        }
    }

    /**
     * Null, empty or any text other than true (in any case) gives false.
     */
    private boolean parseBoolean(String s)
    {
        return s != null && s.equalsIgnoreCase("true");
    }

    /**
     * Empty input, as StringUtil.isEmpty judges it, yields defaultValue; otherwise the rule is the
     * same as in the one-argument form.
     */
    private boolean parseBoolean(String s, boolean defaultValue)
    {
        if (StringUtil.isEmpty(s))
            return defaultValue;

        return s.equalsIgnoreCase("true");
    }

}
