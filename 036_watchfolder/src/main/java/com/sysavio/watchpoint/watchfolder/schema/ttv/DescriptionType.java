/*
 * Pairs a Text string with a separately bound LanguageType element for JAXB; either is null when
 * its element is missing, and the language is held by reference.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty propOrder allows Text and Language in either order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DescriptionType", propOrder = {

})
public class DescriptionType {

    @XmlElement(name = "Text")
    protected String text;
    @XmlElement(name = "Language")
    protected LanguageType language;

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    public LanguageType getLanguage() {
        return language;
    }

    public void setLanguage(LanguageType value) {
        this.language = value;
    }

}
