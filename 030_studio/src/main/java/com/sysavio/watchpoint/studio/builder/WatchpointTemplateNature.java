/*
 * Subclasses the custom-package WatchpointTemplateNature unchanged, so it inherits all of that
 * class's behaviour.
 */
package com.sysavio.watchpoint.studio.builder;

public class WatchpointTemplateNature extends com.sysavio.watchpoint.studio.eclipse.custom.WatchpointTemplateNature {
}
