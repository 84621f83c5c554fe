package com.sysavio.content.contentclass.jaxb.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The keys of the options that are disabled for a field in the content class xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisabledOptionsType", propOrder = {
    "key"
})
public class DisabledOptionsType {

    protected List<String> key;

    /**
     * The live list; add to it to disable options.
     */
    public List<String> getKey() {
        if (key == null) {
            key = new ArrayList<String>();
        }
        return this.key;
    }
}
