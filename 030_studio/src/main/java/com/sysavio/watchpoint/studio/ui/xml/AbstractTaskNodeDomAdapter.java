package com.sysavio.watchpoint.studio.ui.xml;

import org.jbpm.gd.common.xml.XmlAdapter;

/**
 * The XML binding of the task node elements (automatic, manual and assign nodes) (registered for it in plugin.xml).
 */
public class AbstractTaskNodeDomAdapter extends XmlAdapter
{
}
