package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.common.model.AbstractNamedElement;

/**
 * Protection keys are equal when their names are equal.
 */
public class ProtectionKey extends AbstractNamedElement
{

    /**
     * equals is overridden without hashCode, so HashSet lookups go by identity; a null name
     * throws.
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

}
