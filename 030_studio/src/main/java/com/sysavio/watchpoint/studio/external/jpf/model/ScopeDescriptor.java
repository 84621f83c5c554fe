package com.sysavio.watchpoint.studio.external.jpf.model;

/**
 * Enumeration identifying the types of scopes a classloader or protocol adaptor
 * can occupy. 
 * 
 *
 */
public enum ScopeDescriptor {
    /**
     * Tells a class loader or adaptor apart as living for the whole application or for a single
     * message.
     */
    APPLICATION, MESSAGE
}
