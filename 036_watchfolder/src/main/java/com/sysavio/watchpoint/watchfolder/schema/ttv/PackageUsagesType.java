/*
 * Wraps the repeated PackageUsage element in a string list that is created lazily and handed out
 * by reference.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PackageUsagesType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PackageUsagesType", propOrder = {
    "packageUsage"
})
public class PackageUsagesType {

    @XmlElement(name = "PackageUsage")
    protected List<String> packageUsage;

    // Creates an empty ArrayList on the first call when nothing was unmarshalled, so the result is
    // never null and edits to it are edits to this object.
    public List<String> getPackageUsage() {
        if (packageUsage == null) {
            packageUsage = new ArrayList<String>();
        }
        return this.packageUsage;
    }

}
