/*
 * Sends the text simulation trace to standard output.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.output;

import java.io.PrintWriter;

public class SystemOutSimulationWriter extends StringToOutputStreamSimulationWriter {
	
	public SystemOutSimulationWriter() {
		// templateSimulationCompleted closes this writer, and with it System.out.
		super(new PrintWriter(System.out));
	}
	
}
