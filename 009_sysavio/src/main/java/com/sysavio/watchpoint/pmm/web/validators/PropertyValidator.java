/*
 * Validates parallel arrays of property names and values and returns a list of messages, empty
 * when every row is acceptable. A non-empty value needs a name, and non-empty names must be unique
 * without regard to case, with one message per duplicated name.
 */
package com.sysavio.watchpoint.pmm.web.validators;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.struts.action.ActionMessage;

public class PropertyValidator {

	/**
	 * Iterates over the names array, so propertyValues must be at least as long.
	 */
	public static List<ActionMessage> validateProperties(String[] propertyNames, String[] propertyValues) {
		List<ActionMessage> msgs = new ArrayList<ActionMessage>();
        List<String> duplicateProperties = new ArrayList<String>();
		for (int i = 0; i < propertyNames.length; i++) {
			if (propertyValues[i] != null && !propertyValues[i].isEmpty()) {
				if (propertyNames[i] == null || propertyNames[i].isEmpty()) {
					msgs.add(new ActionMessage("Name should be specified for property with value: " + 
							propertyValues[i], false));
				}
			}
            // Null and blank names are not checked for uniqueness.
            if (propertyNames[i] != null && !propertyNames[i].isEmpty() && !isPropertyUnique(propertyNames[i], i, propertyNames) &&
                    !duplicateProperties.contains(propertyNames[i].toLowerCase(Locale.ROOT))) {
                // Names are recorded in lower case with Locale.ROOT, so "Color", "color" and
                // "COLOR" yield one message naming the first one seen.
                duplicateProperties.add(propertyNames[i].toLowerCase(Locale.ROOT));
                msgs.add(new ActionMessage("Property names should be unique. Found multiple properties with name: " +
                        propertyNames[i], false));
            }
		}
		return msgs;
	}

    /**
     * Returns false when any other index holds the same name ignoring case; the given index itself
     * is skipped.
     */
    private static boolean isPropertyUnique(String name, int index, String []propertyNames) {
        for(int i = 0; i < propertyNames.length; i++) {
            if (propertyNames[i] != null && propertyNames[i].equalsIgnoreCase(name) && i != index)
                return false;
        }
        return true;
    }
}
