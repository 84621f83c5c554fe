/*
 * Adds nothing to ControllerDomAdapter, so all of its behavior is inherited.
 */
package com.sysavio.watchpoint.studio.ui.xml;

import org.jbpm.gd.jpdl.xml.ControllerDomAdapter;

public class WPControllerDomAdapter extends ControllerDomAdapter
{
}
