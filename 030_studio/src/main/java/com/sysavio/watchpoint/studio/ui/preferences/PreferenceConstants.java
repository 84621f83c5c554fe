/*
 * Keys under which the studio's two preference pages store their values; each field editor is
 * bound to one of these exact strings, so renaming a key orphans any value already saved under the
 * old one.
 */
package com.sysavio.watchpoint.studio.ui.preferences;

public class PreferenceConstants
{
  public static final String EXPORT_DIR                = "exportdir";
  public static final String EXPORT_IMAGE              = "exportImage";
  public static final String AUTO_EXPORT_RESOURCE_GROUPS = "autoExportResourceGroups";

  public static final String MESSAGE_DISPATCHER_CLASS   = "messageDispatcherClass";
  public static final String MESSAGE_HANDLER_CLASS      = "messageHandlerClass";
  public static final String DEPLOYMENT_KEY             = "deploymentKey";

}
