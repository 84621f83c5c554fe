package com.sysavio.watchpoint.studio.service;

/**
 * Marker interface for all service classes.
 * 
 * Note: services are obtained via the ServiceFactory.
 *
 */
public interface IService {
    
}
