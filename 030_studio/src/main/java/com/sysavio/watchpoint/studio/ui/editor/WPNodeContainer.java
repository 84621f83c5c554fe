package com.sysavio.watchpoint.studio.ui.editor;

import org.jbpm.gd.jpdl.notation.JpdlNodeContainer;

/**
 * The notation of a super state (node group) in the studio's diagrams (registered in plugin.xml).
 */
public class WPNodeContainer extends JpdlNodeContainer {
}
