package com.sysavio.watchpoint.pmm.web.validators;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.struts.action.ActionMessage;

/**
 * Checks parallel name/value arrays from the partner form and returns one message per problem, or
 * an empty list.
 */
public class PropertyValidator {

	public static List<ActionMessage> validateProperties(String[] names, String[] values) {
		List<ActionMessage> msgs = new ArrayList<ActionMessage>();
		List<String> duplicateProperties=new ArrayList<String>();
		if (names != null){
			for (int i = 0; i < names.length; i++){
				if (names[i] != null && names[i].length() > 100){
					msgs.add(new ActionMessage("Property name: " + names[i] + " is longer than 100 characters.", false));
				}
				// The values array is indexed by name position, so it must be at least as long as
				// the names array.
				if (values[i] != null && values[i].length() > 250){
					msgs.add(new ActionMessage("Property value: " + values[i] + " is longer than 250 characters.", false));
				}
				if (values[i] != null && !values[i].isEmpty() && (names[i] == null || names[i].isEmpty())){
					msgs.add(new ActionMessage("Name should be specified for property with value: " + values[i], false));
				}
				// Duplicates are matched ignoring case, and each repeated name is reported once
				// through duplicateProperties, even if it appears three times. Null and blank names
				// are not checked.
				if(names[i] != null && !names[i].isEmpty() && !isPropertyUnique(names[i],i,names)){
					if(!duplicateProperties.contains(names[i].toLowerCase(Locale.ROOT))){
						duplicateProperties.add(names[i].toLowerCase(Locale.ROOT));
						msgs.add(new ActionMessage("Property names should be unique. Found multiple properties with name: " + names[i], false));

					}					
				}
			}
		}
		return msgs;
	}
	
	
	
	private static boolean isPropertyUnique(String propName, int index, String[] names)
	{
		
		for(int i=0;i<names.length;i++)
		{
			
			// A null entry in names is skipped, as the checks above allow null names.
			if(names[i] != null && names[i].equalsIgnoreCase(propName) && i!=index )
			{
				return false;
			}
		}
		return true;
	}


}
