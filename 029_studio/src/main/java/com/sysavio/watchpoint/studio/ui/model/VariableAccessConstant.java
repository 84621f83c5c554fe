/*
 * Tokens that may appear in a variable's access string. WPVariable tests for them by substring
 * search, so their order and separators in that string do not matter.
 */
package com.sysavio.watchpoint.studio.ui.model;

public class VariableAccessConstant
{
    private VariableAccessConstant()
    {
    }

    public static final String READ_ACCESS = "read";
    public static final String WRITE_ACCESS = "write";
    public static final String REQUIRED_ACCESS = "required";
    public static final String WOKEY_ACCESS = "woKey";
    public static final String SHOWINUI_ACCESS = "showInUI";
    public static final String REPORTINGROLE_ACCESS = "reportingRole";
    public static final String ATTACHMENT_ACCESS = "attachment";
}
