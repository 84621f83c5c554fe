/*
 * Gives the source name the debugger should look up for a frame: a JpdlStackFrame reports its own
 * name, and any other object yields null, so no source is found for it.
 */
package com.sysavio.watchpoint.studio.debugger.launching;

import com.sysavio.watchpoint.studio.debugger.model.JpdlStackFrame;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;

public class JpdlSourceLookupParticipant extends AbstractSourceLookupParticipant {

    public String getSourceName(Object object) throws CoreException {
        if (object instanceof JpdlStackFrame) {
        	JpdlStackFrame stackFrame= (JpdlStackFrame) object;
            return stackFrame.getSourceName();
        }
        return null;
    }

}
