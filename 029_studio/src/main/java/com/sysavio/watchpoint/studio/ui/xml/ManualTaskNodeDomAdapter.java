/*
 * Uses AbstractTaskNodeDomAdapter's behaviour unchanged for manual task nodes.
 */
package com.sysavio.watchpoint.studio.ui.xml;

public class ManualTaskNodeDomAdapter extends AbstractTaskNodeDomAdapter {
}
