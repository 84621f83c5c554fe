/*
 * JAXB binding of one specification parameter, whose name and value are read from and written to
 * XML attributes.
 */
package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A named parameter value of the specification.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paramType")
public class ParamType {

    /**
     * required only marks the attribute in the schema. The setter checks nothing, and getName
     * returns null while the field is unset.
     */
    @XmlAttribute(required = true)
    protected String name;
    /**
     * Optional, so getValue may return null.
     */
    @XmlAttribute
    protected String value;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
