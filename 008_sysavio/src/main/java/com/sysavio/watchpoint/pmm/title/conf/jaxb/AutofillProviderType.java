package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * An autofill provider of the specification: the name shown for it and the class that fills in
 * the values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "autofillProviderType")
public class AutofillProviderType {

    @XmlAttribute(required = true)
    protected String name;
    @XmlAttribute(required = true)
    protected String javaClass;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getJavaClass() {
        return javaClass;
    }

    public void setJavaClass(String value) {
        this.javaClass = value;
    }
}
