/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** The command of a WPCL message (e.g. "create", "task-complete") with its own parameters. */
public class WPCLCommand implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public WPCLCommand(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	public String getParameterValue(String name) {
		return parameters.get(name);
	}

	/** Replaces all parameters with the given ones. */
	public void setParameters(Map<String, String> parameters) {
		this.parameters.clear();
		if (parameters != null) {
			this.parameters.putAll(parameters);
		}
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	@Override
	public String toString() {
		return name + parameters;
	}
}
