package com.sysavio.watchpoint.studio.ui.xml;

import org.jbpm.gd.common.xml.XmlAdapter;

/**
 * The XML binding of a template's process-definition element (registered for it in plugin.xml).
 */
public class WorkflowTemplateDomAdapter extends XmlAdapter
{
}
