package com.sysavio.watchpoint.studio.ui.xml;

import org.jbpm.gd.common.xml.XmlAdapter;

/**
 * The XML binding of a node definition file's nodeDefinition element (registered for it in plugin.xml).
 */
public class NodeDefinitionDomAdapter extends XmlAdapter
{
}
