/* Stand-in for the workflow engine's adaptor framework (outside product, not served): called members only. */
package com.sysavio.workflow.adaptor.conf;

/** The named parameters configured for a adaptor. */
public interface IAdaptorConfiguration {
	String getParameterValue(String name);
}
