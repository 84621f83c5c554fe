package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.common.model.AbstractNamedElement;

/**
 * Protection keys are equal when their names are equal.
 */
public class ProtectionKey extends AbstractNamedElement
{

    /**
     * equals and hashCode both follow the name, so HashSet lookups match by name; a null name
     * in equals throws.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof ProtectionKey && ((ProtectionKey)obj).getName().equals(getName()))
        {
            return true;   
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return getName() == null ? 0 : getName().hashCode();
    }

}
