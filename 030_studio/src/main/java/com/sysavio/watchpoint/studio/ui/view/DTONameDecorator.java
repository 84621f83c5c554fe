/*
 * Turns a watch point DTO into a display name and a human-readable type label by testing its
 * concrete class against five DTO types. Both methods test in the same order, so a class that
 * matches more than one check takes the first.
 */
package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;

public class DTONameDecorator {
    IWatchPointDTO dto;
    
    public DTONameDecorator(IWatchPointDTO dto) {
        this.dto = dto;
    }
    
    public String getName() {
        // A null dto fails every instanceof test and falls through to the fallback value.
        if (dto instanceof WorkflowTemplateDTO) {
            return ((WorkflowTemplateDTO)dto).getName();
        }
        if (dto instanceof NodeDefinitionDTO) {
            return ((NodeDefinitionDTO)dto).getName();
        }
        if (dto instanceof ResourceType) {
            return ((ResourceType)dto).getName(); 
        }
        if (dto instanceof ResourceGroup) {
            return ((ResourceGroup)dto).getName(); 
        }
        if (dto instanceof Message) {
            return ((Message)dto).getName(); 
        }
        // Returned for a null dto or any other class, so unmatched input gets a placeholder rather
        // than null.
        return "*noname*";
    }
    
    public String getType() {
        if (dto instanceof WorkflowTemplateDTO) {
            return "Template";
        }
        if (dto instanceof NodeDefinitionDTO) {
            return "Node Definition";
        }
        if (dto instanceof ResourceType) {
            return "Resource Type"; 
        }
        if (dto instanceof ResourceGroup) {
            return "Resource Group"; 
        }
        if (dto instanceof Message) {
            return "Message"; 
        }
        return "UNKNOWN";
    }

}
