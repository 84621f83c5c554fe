/* Stand-in for the workflow engine's REST API client (outside product). No workflow engine runs
 * beside this program, so the client knows no processes or templates: every query answers with an
 * empty list. */
package com.sysavio.workflow.api;

public class API {

    private API() {
    }

    public Processes processes() {
        return new Processes();
    }

    public Templates templates() {
        return new Templates();
    }

    public static class Builder {

        public API build() {
            return new API();
        }
    }
}
