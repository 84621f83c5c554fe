/*
 * Launches the Java VM in debug mode like the standard runner. Besides the Java debug target, it
 * adds a second, jPDL debug target to the same launch, which uses the command and event ports
 * given at construction.
 */
package com.sysavio.watchpoint.studio.debugger.model;

import com.sun.jdi.VirtualMachine;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jdt.internal.launching.StandardVMDebugger;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.VMRunnerConfiguration;

public class JpdlCustomVMDebugger extends StandardVMDebugger {

	private int commandPort;
	private int eventPort;
	
	public JpdlCustomVMDebugger(IVMInstall vmInstance, 
								String lockFileName, 
								int commandPort, 
								int eventPort)
			throws CoreException {
		
		super(vmInstance);
		this.commandPort = commandPort;
		this.eventPort = eventPort;
	}

	@Override
	protected IDebugTarget createDebugTarget(VMRunnerConfiguration config,
			ILaunch launch, int port, IProcess process, VirtualMachine vm) {
		IDebugTarget target = null;
		try {
			target = super.createDebugTarget(config, launch, port, process, vm);
			
			// This target is created after the Java target, so if it fails the Java target is
			// still returned; only a CoreException from either call is caught.
			JpdlDebugTarget dt = JpdlDebugTarget.getNewInstance(launch, process, commandPort, eventPort);
			launch.addDebugTarget(dt);
			return target;
			
		} catch (CoreException e) {
			// On failure the error is printed and the Java target, if created, is still
			// returned.
			e.printStackTrace();
		}
		
		return target;
	}
	
}
