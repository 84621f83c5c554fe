package com.sysavio.watchpoint.studio.ui.editor.resourcetype.dailog;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Checks the value of a resource type parameter: it must not be blank.
 */
public class ResourceTypeParameterValueValidator implements IInputValidator
{
    public String isValid(String value)
    {
        if (value == null || value.trim().length() == 0)
        {
            return "The Parameter Value cannot be blank.";
        }
        return null;
    }
}
