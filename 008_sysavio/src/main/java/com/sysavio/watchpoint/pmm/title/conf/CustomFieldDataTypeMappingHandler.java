/*
 * Maps the value attribute path of every custom field in a specification to a data type name,
 * based on the JAXB class of each field's "value" child. process walks every title depth first,
 * asks SpecificationParserUtil for the title's custom fields variable and examines each field
 * under it. getDataTypeMap then returns the filled map. Titles without custom fields add nothing.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.watchpoint.pmm.title.conf.jaxb.BooleanVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.DateVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.FloatVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.IntegerVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TimeVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CustomFieldDataTypeMappingHandler {
	private Specification spec;
	/**
	 * The TreeMap keeps paths sorted; a field name seen under several titles maps to the same
	 * path, so the last title walked wins.
	 */
	private Map<String,String> dataTypeMap = new TreeMap<String, String>();				
	
	public CustomFieldDataTypeMappingHandler(Specification spec) {
		this.spec = spec;		
	}
	
	public void process() {
		walkTitleTree(spec.getTitle());
	}
	
	private void walkTitleTree(TitleType title) {
		processTitle(title);
		
		if (title.getChildTitles() == null) {
			return;
		}
		
		List<TitleType> childTitles = title.getChildTitles().getTitle();
		
		for (TitleType childTitle : childTitles) {
			walkTitleTree(childTitle);
		}
	}
	
	private void processTitle(TitleType title) {
		VariableType customFieldsVar = SpecificationParserUtil.findCustomFieldsVariable(title);
		
		if (customFieldsVar != null) {
			List<VariableType> customFields = customFieldsVar.getVariable();
			
			for (VariableType customField : customFields) {
				processCustomVariable(customField);
			}
			
		}
	}
	
	private void processCustomVariable(VariableType field) {
		// Fields with no child list are skipped.
		List<VariableType> children = field.getVariable();
		
		if (children == null) {
			return;
		}
		
		String fieldName = field.getName();
				
		for (VariableType child : children) {
			String childName = child.getName();
			
			if (childName.equals("value")) {
				// For a field "Genre" whose value child is an IntegerVariableType, the entry maps
				// "/Fields/CustomFields/Genre/@value" to "integer".
				String path = "/Fields/CustomFields/" + fieldName + "/@value";
				// Any type not matched below, including plain strings, stays "string".
				String dataType = "string";
				
				if (child instanceof BooleanVariableType) {
					dataType = "boolean";
				} else if (child instanceof IntegerVariableType) {
					dataType = "integer";
				} else if (child instanceof FloatVariableType) {
					dataType = "float";
				} else if (child instanceof DateVariableType) {
					dataType = "date";
				} else if (child instanceof TimeVariableType) {
					dataType = "time";
				}
				
				dataTypeMap.put(path, dataType);
				// Only the first child named "value" counts; a field without one adds no entry.
				return;
			}
		}		
	}

	public Map<String, String> getDataTypeMap() {
		// Returns the live map, which is empty until process has run.
		return dataTypeMap;
	}
}
