/*
 * Adds nothing to ProcessStateDomAdapter, so all of its behavior is inherited.
 */
package com.sysavio.watchpoint.studio.ui.xml;

import org.jbpm.gd.jpdl.xml.ProcessStateDomAdapter;

public class WPProcessStateDomAdapter extends ProcessStateDomAdapter
{
}
