package com.sysavio.watchpoint.studio.dto;

import java.io.Serializable;

/**
 * Marker interface for Data Transfer Objects (DTOs).
 */
public interface IWatchPointDTO extends Serializable 
{

}
