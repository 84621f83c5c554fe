/*
 * Adds nothing to AbstractTaskNodeDomAdapter, so all of its behavior is inherited.
 */
package com.sysavio.watchpoint.studio.ui.xml;

public class AutomaticTaskNodeDomAdapter extends AbstractTaskNodeDomAdapter
{
}
