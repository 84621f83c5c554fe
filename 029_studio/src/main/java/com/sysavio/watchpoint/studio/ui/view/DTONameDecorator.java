/*
 * Gives a display name and a type label for four DTO kinds, and the validation label provider uses
 * them for its name and type columns. Any other DTO, or a null one, gets null from both methods.
 */
package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;

/**
 * Decorator for DTOs.  It provides a display name and a type label.
 *
 */
public class DTONameDecorator {
	IWatchPointDTO dto;
	
	public DTONameDecorator(IWatchPointDTO dto) {
		this.dto = dto;
	}
	
	public String getName() {
		// Checked with instanceof in a fixed order, so a class that is a subtype of two of these
		// gets the first match.
		if (dto instanceof WorkflowTemplateDTO) {
			return ((WorkflowTemplateDTO)dto).getName();
		} else if (dto instanceof NodeDefinitionDTO) {
			return ((NodeDefinitionDTO)dto).getName();
		} else if (dto instanceof ResourceType) {
			return ((ResourceType)dto).getName();
		} else if (dto instanceof ResourceGroup) {
			return ((ResourceGroup)dto).getName();
		} else {
			return null;
		}
	}
	
	public String getType() {
		if (dto instanceof WorkflowTemplateDTO) {
			// Templates are labelled "Template"; the other three kinds use their class name as the
			// label.
			return "Template";
		} else if (dto instanceof NodeDefinitionDTO) {
			return "NodeDefinitionDTO";
		} else if (dto instanceof ResourceType) {
			return "ResourceType";
		} else if (dto instanceof ResourceGroup) {
			return "ResourceGroup";
		} else {
			return null;
		}		
	}
}
