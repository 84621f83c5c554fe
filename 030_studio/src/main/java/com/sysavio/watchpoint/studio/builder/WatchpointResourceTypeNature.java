/*
 * Exposes the inherited custom nature under this package without adding behavior.
 */
package com.sysavio.watchpoint.studio.builder;

public class WatchpointResourceTypeNature extends com.sysavio.watchpoint.studio.eclipse.custom.WatchpointResourceTypeNature {

}
