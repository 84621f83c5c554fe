/*
 * Indexes simple variables by their XPath so they can be looked up by path; adding a second
 * variable with the same XPath replaces the first.
 */
package com.sysavio.content.contentclass.option;

import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;

import java.util.HashMap;
import java.util.Map;

public class AssetInfo {

    private Map<String, SimpleVariable> fieldsWithOptions = new HashMap<String, SimpleVariable>();

    public SimpleVariable findVariableByPath(String path) {
        return fieldsWithOptions.get(path);
    }

    public void addVariable(SimpleVariable var) {
        fieldsWithOptions.put(var.getXPath(), var);
    }
}
