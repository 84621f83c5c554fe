/*
 * Named resource group whose equality follows the name only; an argument with a null name makes
 * equals throw.
 */
package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.common.model.AbstractNamedElement;

public class ResourceGroup extends AbstractNamedElement
{

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof ResourceGroup && ((ResourceGroup)obj).getName().equals(getName()))
        {
            return true;   
        }
        return false;
    }
}
