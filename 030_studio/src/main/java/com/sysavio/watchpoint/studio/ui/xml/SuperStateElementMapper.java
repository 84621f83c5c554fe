/*
 * Accepts a node only when at least one descendant element is named "super-state", because
 * getElementsByTagName searches the whole subtree.
 */
package com.sysavio.watchpoint.studio.ui.xml;

import org.jbpm.gd.common.xml.XmlElementMapper;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SuperStateElementMapper implements XmlElementMapper
{

	public boolean accept(Node node)
	{
		Element e = (Element) node;
		if (e.getElementsByTagName("super-state").getLength() > 0)
		{
			return true;
		}
		return false;
	}

}
