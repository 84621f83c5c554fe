package com.sysavio.watchpoint.studio.ui.editor;

import org.jbpm.gd.common.editor.ContentProvider;

/**
 * The diagram content of the studio's editors: the designer's layout, read from and written to the .gpd file.
 */
public class WPContentProvider extends ContentProvider {
}

