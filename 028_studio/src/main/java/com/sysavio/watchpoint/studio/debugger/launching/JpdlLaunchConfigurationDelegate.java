package com.sysavio.watchpoint.studio.debugger.launching;

import com.sysavio.watchpoint.studio.debugger.model.JpdlCustomVMDebugger;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMRunnerConfiguration;

/**
 * Delegate of the launch type "...debugger.launchConfigurationType.jpdl": starts the simulator
 * (InterpreterWrapperServer) in a new JVM on the template of the configuration, with the saved
 * launch configuration file as its simulation settings, and in debug mode connects a
 * {@link com.sysavio.watchpoint.studio.debugger.model.JpdlDebugTarget} to its command and event
 * ports. The simulator runs on this bundle's class path and the default JRE, so the template's
 * project (the tab stores it as the Java project) need not be a Java project.
 */
public class JpdlLaunchConfigurationDelegate extends LaunchConfigurationDelegate {

	public static final String PLUGIN_ID = "com.sysavio.watchpoint.studio.debugger";
	private static final String SERVER = "com.sysavio.watchpoint.studio.interpreterwrapper.InterpreterWrapperServer";

	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		String template = configuration.getAttribute(TemplateLauncherConstants.TEMPLATE, (String) null);
		if (template == null || template.trim().isEmpty()) {
			abort("Template not specified.", null, IStatus.ERROR);
		}
		IFile templateFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(template.trim()));
		if (!templateFile.exists()) {
			abort("Invalid Template: " + template, null, IStatus.ERROR);
		}
		if (configuration.isWorkingCopy()) {
			configuration = ((ILaunchConfigurationWorkingCopy) configuration).doSave();
		}
		int commandPort = findFreePort();
		int eventPort = findFreePort();

		VMRunnerConfiguration runConfig = new VMRunnerConfiguration(SERVER, getServerClasspath());
		runConfig.setProgramArguments(new String[] { "-c", String.valueOf(commandPort), "-e", String.valueOf(eventPort),
				"-t", templateFile.getLocation().toOSString(), "-p", templateFile.getFullPath().toString(),
				"-o", configuration.getLocation().toOSString() });
		runConfig.setVMArguments(new String[] { "-Dhazelcast.local.localAddress=127.0.0.1", "-Dhazelcast.socket.bind.any=false" });
		runConfig.setWorkingDirectory(templateFile.getLocation().removeLastSegments(1).toOSString());

		IVMInstall vm = JavaRuntime.getDefaultVMInstall();
		if (vm == null) {
			abort("No JRE to run the simulator.", null, IStatus.ERROR);
		}
		IVMRunner runner;
		if (ILaunchManager.DEBUG_MODE.equals(mode)) {
			runner = new JpdlCustomVMDebugger(vm, null, commandPort, eventPort);
		} else {
			runner = vm.getVMRunner(ILaunchManager.RUN_MODE);
		}
		runner.run(runConfig, launch, monitor);
	}

	/** The jars of this bundle: the bundle itself and the libraries in its lib folder. */
	private String[] getServerClasspath() throws CoreException {
		List<String> classpath = new ArrayList<String>();
		File bundle = FileLocator.getBundleFileLocation(Platform.getBundle(PLUGIN_ID)).orElse(null);
		if (bundle == null) {
			abort("Cannot find the bundle " + PLUGIN_ID, null, IStatus.ERROR);
		}
		classpath.add(bundle.getAbsolutePath());
		File[] libs = new File(bundle, "lib").listFiles();
		if (libs != null) {
			for (File lib : libs) {
				classpath.add(lib.getAbsolutePath());
			}
		}
		return classpath.toArray(new String[classpath.size()]);
	}

	private void abort(String message, Throwable cause, int code) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, code, message, cause));
	}

	private int findFreePort() throws CoreException {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "No free port for the simulator", e));
		}
	}
}
