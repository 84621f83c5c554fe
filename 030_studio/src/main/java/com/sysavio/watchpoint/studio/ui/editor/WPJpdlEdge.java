package com.sysavio.watchpoint.studio.ui.editor;

import org.jbpm.gd.jpdl.notation.JpdlEdge;

/**
 * The notation of a transition in the studio's diagrams (registered in plugin.xml).
 */
public class WPJpdlEdge extends JpdlEdge {
}
