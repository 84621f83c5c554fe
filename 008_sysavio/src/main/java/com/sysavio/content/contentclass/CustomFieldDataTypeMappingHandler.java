/*
 * Builds a map from custom field value paths to data type names by walking every title of a
 * specification. The constructor fills the map from a template through SpecUtil. process() then
 * visits each title, parent before children, and puts one entry for each custom field that has a
 * child variable named value. getDataTypeMap() returns this same map, so it holds only the
 * template until process() has run.
 */
package com.sysavio.content.contentclass;

import com.sysavio.content.contentclass.util.SpecUtil;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.BooleanVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.DateVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.FloatVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.IntegerVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TimeVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.util.Map;
import java.util.TreeMap;

public class CustomFieldDataTypeMappingHandler {
    private Specification spec;
    /**
     * A TreeMap, so entries come out sorted by path; put replaces an existing entry, so a template
     * entry or one from an earlier title with the same path is overwritten by the last title
     * visited.
     */
    private Map<String, String> dtMap = new TreeMap<String, String>();

    public CustomFieldDataTypeMappingHandler(Specification spec) throws Exception {
        this.spec = spec;
        SpecUtil.loadDataTypeMappingTemplate(dtMap);
    }

    public void process() {
        TitleType title = spec.getTitle();
        walkTitleTree(title);
    }

    private void walkTitleTree(TitleType title) {
        processTitle(title);

        if (title.getChildTitles() == null) {
            return;
        }
        for (TitleType childTitle : title.getChildTitles().getTitle()) {
            walkTitleTree(childTitle);
        }
    }

    private void processTitle(TitleType title) {
        VariableType customFields = SpecUtil.findCustomFieldsVariable(title);
        if (customFields == null) {
            return;
        }
        for (VariableType customField : customFields.getVariable()) {
            processCustomVariable(customField);
        }
    }

    private void processCustomVariable(VariableType customField) {
        if (customField.getVariable() == null) {
            return;
        }
        // E.g. a custom field named Rating gives the key /Fields/CustomFields/Rating/@value.
        String key = "/Fields/CustomFields/" + customField.getName()+ "/@value";
        for (VariableType var : customField.getVariable()) {
            // Only the first child named value counts; the break ends the search after it, and a
            // custom field with no such child adds nothing.
            if (!var.getName().equals("value")) {
                continue;
            }
            // Any variable type other than the five checked below maps to string.
            String dataType = "string";
            if (var instanceof BooleanVariableType) {
                dataType = "boolean";
            } else if (var instanceof IntegerVariableType) {
                dataType = "integer";
            } else if (var instanceof FloatVariableType) {
                dataType = "float";
            } else if (var instanceof DateVariableType) {
                dataType = "date";
            } else if (var instanceof TimeVariableType) {
                dataType = "time";
            }
            dtMap.put(key, dataType);
            break;
        }
    }

    public Map<String, String> getDataTypeMap() {
        return dtMap;
    }
}
