/*
 * Variable with a type that fires a change event, plus flags read from its access string.
 */
package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.jpdl.model.Variable;

public class WPVariable extends Variable
{

    String type;

    public String getType()
    {
        return type;
    }

    public void setType(String newType)
    {
        String oldType = type;
        type = newType;
        super.firePropertyChange("type", oldType, newType);
    }

    /**
     * Each flag is a substring test on the access string. For example, with "read,showInUI"
     * isUIVariable is true and isWOKey is false. A null access string gives false for every flag.
     */
    public boolean isWOKey()
    {
        if (getAccess() != null
                && getAccess().indexOf(VariableAccessConstant.WOKEY_ACCESS) != -1)
        {
            return true;
        }
        return false;
    }

    public boolean isUIVariable()
    {
        if (getAccess() != null
                && getAccess().indexOf(VariableAccessConstant.SHOWINUI_ACCESS) != -1)
        {
            return true;
        }
        return false;
    }

    public boolean hasReportingRole()
    {
        if (getAccess() != null
                && getAccess().indexOf(VariableAccessConstant.REPORTINGROLE_ACCESS) != -1)
        {
            return true;
        }
        return false;
    }

    public boolean isAttachment()
	{
		if (getAccess() != null
				&& getAccess().indexOf(VariableAccessConstant.ATTACHMENT_ACCESS) != -1)
		{
			return true;
		}
		return false;
	}
}
