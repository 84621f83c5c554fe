/* Stand-in for the workflow engine API's template summary (outside product). */
package com.sysavio.workflow.api.model.process;

public class Template {

    private String name;

    public String getName() {
        return name;
    }
}
