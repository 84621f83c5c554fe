/*
 * Merges the custom fields held in SpecInfo's title infos into the matching titles of the new
 * specification, walking its title tree depth first with slash-joined paths. Titles without a
 * TitleInfo or without a custom fields reference are left alone. A title that lacks a custom
 * fields variable receives one built from the reference. Otherwise, the fields the title info
 * reports are removed and all referenced fields are appended.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.util.Iterator;
import java.util.List;

public class CustomFieldHandler {
	private boolean DEBUG = false;

	private SpecInfo info;
	
	public CustomFieldHandler(SpecInfo info) {
		this.info = info;
	}

	// Custom fields can occur at any level
	public void mergeCustomFields() {
		walkTitleTree(info.newSpec.getTitle(), null);
		debug("======================================================");
	}
										
	private void walkTitleTree(TitleType title, String parentPath) {
		String name = title.getName();
		String path = parentPath == null? name : parentPath + "/" + name;
		
		processTitle(title, path);
		
		if (title.getChildTitles() == null) {
			return;
		}
		
		List<TitleType> childTitles = title.getChildTitles().getTitle();
		
		for (TitleType childTitle : childTitles) {
			walkTitleTree(childTitle, path);
		}
	}

	private void processTitle(TitleType newTitle, String path) {
		TitleInfo titleInfo = info.findTitleByPath(path);
		
		// There is nothing to merge without a TitleInfo and its reference.
		if ((titleInfo == null) || titleInfo.getCustomFieldsRef() == null) {
			return;
		}
		
		debug("======================================================");
		debug(path);
		debug("======================================================");
		
		VariableType customFields = SpecificationParserUtil.findCustomFieldsVariable(newTitle);
		
		if (customFields == null) {
			SpecificationParserUtil.addCustomFieldsVariable(newTitle, titleInfo.getCustomFieldsRef());
			
			// This loop only logs; the variable was already added above.
			for (VariableType field : titleInfo.getCustomFieldsRef().getVariable()) {
				debug("Adding " + field.getName());
			}
			
		} else {
			// an existing custom fields node: drop the fields the title info knows, then append its custom fields
			
			Iterator<VariableType> i = customFields.getVariable().iterator();
			
			// Removing through the iterator avoids a ConcurrentModificationException while
			// scanning the list.
			while (i.hasNext()) {
				VariableType field = i.next();
			
				if (titleInfo.containsCustomField(field.getName())) {
					debug("Deleting " + field.getName());					
					i.remove();
				}
			}
			
			// Appending after the removal loop means newly added fields are never removed; with
			// existing Genre and Rating, a reference of Genre and Studio, and Genre reported as
			// contained, the list ends as Rating, Genre, Studio.
			for (VariableType field : titleInfo.getCustomFieldsRef().getVariable()) {
				debug("Adding " + field.getName());
				// The same VariableType objects are added, so the reference and the new spec share
				// them.
				customFields.getVariable().add(field);
			}
		}
		
	}
	
	
	private void debug(String s) {
		if (DEBUG) {
			System.out.println(s);
		}
	}
}
