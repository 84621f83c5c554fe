/* Stand-in for the workflow engine's message producer (outside product): the component that sends a creation message. */
package com.sysavio.workflow.message.producer;

public enum ComponentType {
    WATCHFOLDER,
    CORE_DEFAULT
}
