/*
 * Lists the two node definition kinds, MessageNode and SuperState, as a DTO.
 */
package com.sysavio.watchpoint.studio.dto;

public enum NodeDefinitionType implements IWatchPointDTO
{
	MessageNode,
	SuperState
}
