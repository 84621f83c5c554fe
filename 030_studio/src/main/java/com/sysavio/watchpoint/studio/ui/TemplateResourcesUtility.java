/*
 * Makes the eclipse.custom TemplateResourcesUtility available in this ui package, with no added
 * members.
 */
package com.sysavio.watchpoint.studio.ui;

public class TemplateResourcesUtility extends com.sysavio.watchpoint.studio.eclipse.custom.TemplateResourcesUtility {}
