/*
 * JAXB binding for an extension element holding one free-text ExtField. AdIdBrandAndProductType,
 * AdIdSlateType and AdsExtContactType each embed it as their Ext child.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdIdExtType", propOrder = {
})
public class AdIdExtType {

    @XmlElement(name = "ExtField")
    protected String extField;

    public String getExtField() {
        return extField;
    }

    public void setExtField(String value) {
        this.extField = value;
    }

}
