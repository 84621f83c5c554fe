/*
 * Wraps the repeated PackageRef element as a list of strings that is created on first access.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PackageRefsType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PackageRefsType", propOrder = {
    "packageRef"
})
public class PackageRefsType {

    @XmlElement(name = "PackageRef")
    protected List<String> packageRef;

    // Returns the live backing list, never null; adding to it adds PackageRef entries to this
    // object, and an empty list marshals to no elements.
    public List<String> getPackageRef() {
        if (packageRef == null) {
            packageRef = new ArrayList<String>();
        }
        return this.packageRef;
    }

}
