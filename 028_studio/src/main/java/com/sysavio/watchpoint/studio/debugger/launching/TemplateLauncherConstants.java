package com.sysavio.watchpoint.studio.debugger.launching;

/**
 * Names of the launch configuration attributes of a template run. Per node,
 * "&lt;nodes prefix&gt;.&lt;node&gt;.simulation.type" holds the simulation type and
 * "&lt;nodes prefix&gt;.&lt;node&gt;.simulation.data.&lt;attribute&gt;" its data.
 */
public class TemplateLauncherConstants {

	public static final String TEMPLATE = "com.tandberg.watchpoint.studio.template";
	public static final String NODES = "com.tandberg.watchpoint.studio.nodes";

	public static String getNodeSimulationTypeKey(String nodeName) {
		return NODES + "." + nodeName + ".simulation.type";
	}

	public static String getNodeSimulationDataKey(String nodeName) {
		return NODES + "." + nodeName + ".simulation.data";
	}
}
