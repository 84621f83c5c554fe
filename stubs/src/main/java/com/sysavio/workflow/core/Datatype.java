/* Stand-in for the workflow engine's data types of template variables (outside product, not served). */
package com.sysavio.workflow.core;

public enum Datatype {
	STRING, INT, BOOLEAN, DATE, DURATION, FILE, DESTINATION
}
