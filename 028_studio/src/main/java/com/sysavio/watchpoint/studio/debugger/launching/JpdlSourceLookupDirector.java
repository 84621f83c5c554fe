/*
 * Source lookup director for jPDL debugging that registers a single participant,
 * JpdlSourceLookupParticipant, which maps stack frames to source names.
 */
package com.sysavio.watchpoint.studio.debugger.launching;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

public class JpdlSourceLookupDirector extends AbstractSourceLookupDirector {

	@Override
	public void initializeParticipants() {
		addParticipants(new ISourceLookupParticipant[]{ new JpdlSourceLookupParticipant() });
	}
}
