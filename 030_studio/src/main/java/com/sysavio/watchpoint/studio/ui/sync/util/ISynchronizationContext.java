/*
 * Declares the unit-of-work operations that synchronization commands call. begin, end and abort
 * bracket a transaction. The remaining methods create, update, merge or delete messages, node
 * definitions, templates, resource types and resource type parameters within that transaction.
 */
package com.sysavio.watchpoint.studio.ui.sync.util;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.ResourceTypeParameter;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;

public interface ISynchronizationContext {

    public void begin();
    
    public void end();
    
    public void abort();
    
    public void addMessage(Message message);
    
    public void deleteMessage(Message message);
    
    public void updateMessage(Message message);
    
    public void createNode(NodeDefinitionDTO node);
    
    public void deleteNode(NodeDefinitionDTO node);
    
    public void updateNode(NodeDefinitionDTO node);
    
    public NodeDefinitionDTO mergeNode(NodeDefinitionDTO node);
    
    public void updateTemplate(WorkflowTemplateDTO template);
    
    public void createResourceType(ResourceType type);
    
    public void updateResourceType(ResourceType type);
    
    public void deleteParameter(ResourceTypeParameter parameter);
    
}
