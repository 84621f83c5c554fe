/*
 * Copies the custom fields of an old specification into a new one, title by title.
 * mergeCustomFields() walks the new specification's title tree, building a slash-separated path
 * from title names, e.g. a root A with child B gives A and then A/B, and looks up the title with
 * the same path in the old specification. Where the old title has custom fields, new fields with
 * the same names are removed and all old ones are appended. If the new title has no custom fields
 * variable, the old variable object itself is attached. The new specification is changed in place
 * and ends up sharing variable objects with the old one.
 */
package com.sysavio.content.contentclass;

import com.sysavio.content.contentclass.util.SpecUtil;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class CustomFieldHandler {
    private static Logger logger = Logger.getLogger(CustomFieldHandler.class);

    private Specification oldSpec;
    private Specification newSpec;

    public CustomFieldHandler(Specification oldSpec, Specification newSpec) {
        this.oldSpec = oldSpec;
        this.newSpec = newSpec;
    }

    /**
     * Add Custom Fields to the new spec
     */
    public void mergeCustomFields() {
        TitleType title = newSpec.getTitle();
        walkTitleTree(title, null);
        logger.debug("======================================================");
    }

    private void walkTitleTree(TitleType title, String parentPath) {
        String path;
        String name = title.getName();
        if (parentPath == null) {
            path = name;
        } else {
            path = parentPath + "/" + name;
        }
        processTitle(title, path);

        if (title.getChildTitles() == null) {
            return;
        }
        for (TitleType childTitle : title.getChildTitles().getTitle()) {
            walkTitleTree(childTitle, path);
        }
    }

    private void processTitle(TitleType title, String titlePath) {
        TitleType oldTitle = SpecUtil.findTitleByPath(oldSpec, titlePath);
        VariableType oldCustomFields = SpecUtil.findCustomFieldsVariable(oldTitle);
        // Titles with no counterpart in the old specification, or whose counterpart has no custom
        // fields, keep their own fields unchanged.
        if (oldTitle == null || oldCustomFields == null) {
            return;
        }

        logger.debug("======================================================");
        logger.debug(titlePath);
        logger.debug("======================================================");
        VariableType newCustomFields = SpecUtil.findCustomFieldsVariable(title);
        if (newCustomFields == null) {
            // only quick copy custom field variable - don't clone it
            SpecUtil.addCustomFieldsVariable(title, oldCustomFields);
            for (VariableType customField : oldCustomFields.getVariable()) {
                logger.debug("Adding " + customField.getName());
            }
            return;
        }

        // delete all Custom Fields which present in old spec
        for (Iterator<VariableType> it = newCustomFields.getVariable().iterator(); it.hasNext(); ) {
            VariableType customField = it.next();
            if (containsCustomField(oldCustomFields, customField.getName())) {
                // field exists in old spec, delete it
                logger.debug("Deleting " + customField.getName());
                it.remove();
            }
        }
        // insert all custom fields from old spec to the new one
        for (VariableType customField : oldCustomFields.getVariable()) {
            logger.debug("Adding " + customField.getName());
            newCustomFields.getVariable().add(customField);
        }
    }

    /**
     * Names are compared with equals, so matching is case-sensitive; a null custom fields variable
     * is treated as containing nothing.
     */
    public boolean containsCustomField(VariableType customFields, String name) {
        if (customFields == null) {
            return false;
        }
        for (VariableType customField : customFields.getVariable()) {
            if (customField.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

}
