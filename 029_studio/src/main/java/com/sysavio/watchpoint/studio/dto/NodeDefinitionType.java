/*
 * Enumerates the two kinds of node definition: SingleNode and SuperState.
 */
package com.sysavio.watchpoint.studio.dto;

public enum NodeDefinitionType implements IWatchPointDTO 
{
    SingleNode,
    SuperState
}
