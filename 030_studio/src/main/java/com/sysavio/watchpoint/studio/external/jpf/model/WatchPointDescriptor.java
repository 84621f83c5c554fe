package com.sysavio.watchpoint.studio.external.jpf.model;

import java.io.Serializable;

/**
 * Interface for descriptor objects that are used to carry key/value pairs associated
 * with nodes in jpf plugin xml files.  These descriptors provide an internal decoupled representation
 * of an external system when the detail of the connection is hidden behind a layer of abstraction.
 * Consequently, these descriptors have no intrinsic dependencies on resource 3-party libraries.  
 * 
 *
 */
public interface WatchPointDescriptor extends Cloneable, Serializable {

    /**
     * Narrowed from Object.clone so that it is public; the implementations shown catch the checked
     * exception themselves and return null.
     */
    Object clone() throws CloneNotSupportedException;
}
