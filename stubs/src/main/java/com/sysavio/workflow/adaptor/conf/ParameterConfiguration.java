/* Stand-in for the workflow engine's adaptor framework (outside product, not served): called members only. */
package com.sysavio.workflow.adaptor.conf;

import java.util.HashMap;
import java.util.Map;

/** Configuration held as name/value pairs, as the engine reads them from an adaptor's settings. */
public class ParameterConfiguration implements IAdaptorConfiguration, IDispatcherConfiguration, IHandlerConfiguration {
	private final Map<String, String> parameters = new HashMap<String, String>();

	public ParameterConfiguration() {
	}

	public ParameterConfiguration(Map<String, String> parameters) {
		this.parameters.putAll(parameters);
	}

	public ParameterConfiguration set(String name, String value) {
		parameters.put(name, value);
		return this;
	}

	public String getParameterValue(String name) {
		return parameters.get(name);
	}
}
