package com.sysavio.watchpoint.studio.ui.editor.expression;

/**
 * Snippet completion processor for the expression editor; all behaviour is
 * inherited from the parent class.
 */
public class SnippetCompletionProcessor extends com.sysavio.watchpoint.studio.eclipse.custom.SnippetCompletionProcessor{
}
