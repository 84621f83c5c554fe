/*
 * Boots the OSGi framework inside the test JVM from jars on the test class path. It then installs
 * a folder bundle, written at runtime under the debugger's plugin id, and runs the session through
 * that bundle's class loader, so extension lookups see this module as the plugin. The test method
 * only calls debug() by reflection. debug() creates a workspace project from test resources,
 * registers a breakpoint, launches in debug mode and polls the static JpdlDebugTarget instance.
 * The framework starts once before the tests and shuts down once after them.
 */
package com.sysavio.watchpoint.studio.debugger.launching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.studio.debugger.model.JpdlDebugTarget;
import com.sysavio.watchpoint.studio.debugger.model.NodeBreakpoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IVariable;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * A debug launch of a template in a headless Eclipse: Equinox with the core, resources, debug and
 * JDT launching bundles of the test class path, and this module as the debugger bundle (its
 * plugin.xml, its classes, and a lib folder that holds the simulator's class path). The shared
 * launch configuration of the workspace runs through the launch delegate: the simulator starts in
 * a JVM of its own, the jPDL debug target connects to it, stops at the node breakpoint of the
 * workspace with the node's variables, and ends with the process after resume.
 */
public class JpdlLaunchConfigurationDelegateTest {

	/**
	 * Each name is matched as a jar file-name prefix followed by '-', that is, the bundle name, a
	 * hyphen and a version. The list order only sets the order in osgi.bundles.
	 */
	private static final String[] BUNDLES = { "org.apache.felix.scr", "org.osgi.util.function", "org.osgi.util.promise",
			"org.osgi.service.component", "org.osgi.service.event", "org.osgi.service.prefs", "org.eclipse.equinox.common",
			"org.eclipse.core.jobs", "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences",
			"org.eclipse.core.contenttype", "org.eclipse.equinox.app", "org.eclipse.core.runtime", "org.eclipse.core.commands",
			"org.eclipse.core.expressions", "org.eclipse.core.filesystem", "org.eclipse.core.resources", "org.eclipse.text",
			"org.eclipse.core.variables", "org.eclipse.debug.core", "ecj", "org.eclipse.jdt.core", "org.eclipse.jdt.debug",
			"org.eclipse.jdt.launching" };

	/**
	 * Holds the workspace, the configuration and install areas, and the generated bundle; it is
	 * removed after the class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The generated debugger bundle, used to load this class a second time inside the framework.
	 */
	private static Bundle debugger;

	@BeforeClass
	public static void startEclipse() throws Exception {
		// Under Surefire the full test class path is in this property; elsewhere java.class.path
		// is used.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		StringBuilder bundles = new StringBuilder();
		StringBuilder libraries = new StringBuilder();
		for (String entry : classPath.split(File.pathSeparator)) {
			// Every entry, bundle or not, is added as a URL to the simulator jar's Class-Path,
			// space-separated as manifests require.
			libraries.append(new File(entry).toURI()).append(' ');
			for (String name : BUNDLES) {
				// A "reference:file:" location makes the framework use the jar where it lies
				// instead of copying it.
				if (new File(entry).getName().startsWith(name + "-")) {
					// Declarative Services first: the content type manager is one of its components
					bundles.append(bundles.length() == 0 ? "" : ",").append("reference:file:").append(entry)
							.append(name.equals("org.apache.felix.scr") ? "@1:start" : "@start");
				}
			}
		}
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.bundles", bundles.toString());
		// The instance area is the workspace that ResourcesPlugin opens.
		properties.put("osgi.instance.area", tmp.newFolder("workspace").toURI().toString());
		properties.put("osgi.configuration.area", tmp.newFolder("configuration").toURI().toString());
		properties.put("osgi.install.area", tmp.getRoot().toURI().toString());
		// Framework class loaders use the application loader as parent, and boot delegation lets
		// any bundle see JUnit, Hamcrest and com.sun classes. The debugger bundle needs this for
		// the asserts in debug().
		properties.put("osgi.parentClassloader", "app");
		properties.put("org.osgi.framework.bootdelegation", "org.junit.*,org.hamcrest.*,com.sun.*");
		// No Eclipse application runs, and the framework stays up after startup returns, so the
		// test thread can keep using it.
		properties.put("eclipse.ignoreApp", "true");
		properties.put("osgi.noShutdown", "true");
		EclipseStarter.setInitialProperties(properties);
		BundleContext context = EclipseStarter.startup(new String[0], null);

		File bundle = tmp.newFolder("debugger");
		new File(bundle, "META-INF").mkdirs();
		new File(bundle, "lib").mkdirs();
		// The bundle class path points outside the folder to the main and test class locations, so
		// the debug model and debug() both load from this bundle. singleton is set because the
		// bundle contributes extensions through plugin.xml.
		String manifest = "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: " + JpdlLaunchConfigurationDelegate.PLUGIN_ID + ";singleton:=true\n"
				+ "Bundle-ClassPath: external:" + location(JpdlDebugTarget.class) + ",external:" + location(JpdlLaunchConfigurationDelegateTest.class) + "\n"
				+ "Require-Bundle: org.eclipse.core.runtime, org.eclipse.core.resources, org.eclipse.debug.core, org.eclipse.jdt.launching, org.eclipse.jdt.debug\n";
		Files.write(new File(bundle, "META-INF/MANIFEST.MF").toPath(), manifest.getBytes(StandardCharsets.UTF_8));
		// The path is resolved against the working directory of the test run; the module's real
		// plugin.xml supplies the bundle's extensions.
		Files.copy(new File("../../028_studio/plugin.xml").toPath(), new File(bundle, "plugin.xml").toPath());
		Manifest libraryManifest = new Manifest();
		libraryManifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		libraryManifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, libraries.toString().trim());
		// The jar has no entries; only its manifest Class-Path matters.
		new JarOutputStream(new FileOutputStream(new File(bundle, "lib/simulator.jar")), libraryManifest).close();
		// Installed but not started; the loadClass call in the test resolves it.
		debugger = context.installBundle("reference:" + bundle.toURI());
	}

	private static String location(Class<?> type) throws Exception {
		// Adds a trailing slash to the code source path, so target/classes becomes target/classes/
		// as a bundle class path directory.
		return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath() + "/";
	}

	@AfterClass
	public static void stopEclipse() throws Exception {
		EclipseStarter.shutdown();
	}

	@Test
	public void debugLaunchStopsAtANodeBreakpointAndEndsWithTheProcess() throws Exception {
		try {
			// Loading the class again through the debugger bundle makes debug() use the same types
			// as the launch delegate and the extension registry; the copies from this test's
			// loader would be distinct types.
			debugger.loadClass(getClass().getName()).getMethod("debug").invoke(null);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	/** The session, run on this class as the debugger bundle loads it. */
	public static void debug() throws Exception {
		// The project and folder names give the workspace path
		// /simulation/encode/processdefinition.xml, the same path the simulator test expects in
		// its stack answer.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("simulation");
		project.create(null);
		project.open(null);
		project.getFolder("encode").create(true, true, null);
		IFile template = project.getFile("encode/processdefinition.xml");
		IFile configuration = project.getFile("encode.launch");
		try (InputStream in = JpdlLaunchConfigurationDelegateTest.class.getResourceAsStream("/simulation/encode/processdefinition.xml")) {
			template.create(in, true, null);
		}
		try (InputStream in = JpdlLaunchConfigurationDelegateTest.class.getResourceAsStream("/simulation/encode.launch")) {
			configuration.create(in, true, null);
		}
		// The breakpoint is registered before the launch, so it already exists when the debug
		// target starts.
		DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(new NodeBreakpoint(template, "Publish"));

		// The launch configuration is read from the .launch file created in the workspace.
		final ILaunch launch = DebugPlugin.getDefault().getLaunchManager().getLaunchConfiguration(configuration)
				.launch(ILaunchManager.DEBUG_MODE, null);
		try {
			// Polls the static instance for up to a minute; if it never suspends, the asserts
			// below fail instead of the test hanging.
			waitFor(() -> JpdlDebugTarget.getInstance() != null && JpdlDebugTarget.getInstance().isSuspended());
			final JpdlDebugTarget target = JpdlDebugTarget.getInstance();
			assertNotNull("no jPDL debug target in the launch", target);
			assertTrue(Arrays.asList(launch.getDebugTargets()).contains(target));
			// The top frame's name is expected to be the node where the process stopped.
			IStackFrame frame = target.getThreads()[0].getTopStackFrame();
			assertEquals("Publish", frame.getName());
			// The variables are collected by name, so the check does not depend on their order.
			Map<String, String> variables = new HashMap<String, String>();
			for (IVariable variable : frame.getVariables()) {
				variables.put(variable.getName(), variable.getValue().getValueString());
			}
			assertEquals("news.mpg", variables.get("encodedFile"));

			target.resume();
			// The first process of the launch is the simulator JVM; exit value 0 shows that it
			// ended normally.
			final IProcess simulator = launch.getProcesses()[0];
			waitFor(() -> target.isTerminated() && simulator.isTerminated());
			assertTrue("the debug target did not end with the process", target.isTerminated() && simulator.isTerminated());
			assertEquals(0, simulator.getExitValue());
		} finally {
			// On failure the launch is terminated, so the simulator JVM does not outlive the test.
			if (!launch.isTerminated()) {
				launch.terminate();
			}
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The 60000 ms deadline is checked every 100 ms. On timeout the method returns quietly and
		// leaves the verdict to the caller's asserts.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
	}
}
