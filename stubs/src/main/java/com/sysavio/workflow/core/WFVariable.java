/* Stand-in for the workflow engine's process variable summary (outside product): a name and its values. */
package com.sysavio.workflow.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WFVariable implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private final List<String> values = new ArrayList<String>();

    public void setName(String name) {
        this.name = name;
    }

    public void addValue(String value) {
        values.add(value);
    }
}
