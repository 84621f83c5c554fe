/*
 * Maps an element holding repeated DownloadBusinessClass text values. Under field access, JAXB
 * fills the list field while reading and reads it while writing, so callers and JAXB share that
 * one list.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DownloadBusinessClassesType", propOrder = {
    "downloadBusinessClass"
})
public class DownloadBusinessClassesType {

    @XmlElement(name = "DownloadBusinessClass")
    protected List<String> downloadBusinessClass;

    // Creates an empty list on the first call when none was read, so the result is never null.
    // There is no setter, so entries are added or removed through the returned list.
    public List<String> getDownloadBusinessClass() {
        if (downloadBusinessClass == null) {
            downloadBusinessClass = new ArrayList<>();
        }
        return this.downloadBusinessClass;
    }
}
