/*
 * Finds or appends the variable named CustomFields in a title's metadata variable list.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

public class SpecificationParserUtil {
	public static VariableType findCustomFieldsVariable(TitleType titleType) {
    	for (VariableType var : titleType.getMetadata().getVariable()) {
    		if ("CustomFields".equals(var.getName())) {
    			return var;
    		}
    	}
    	
    	// Returns null when no such variable exists; getMetadata must not be null.
    	return null;
    }
    
	public static void addCustomFieldsVariable(TitleType titleType, VariableType var) {
		titleType.getMetadata().getVariable().add(var);
    }
}
