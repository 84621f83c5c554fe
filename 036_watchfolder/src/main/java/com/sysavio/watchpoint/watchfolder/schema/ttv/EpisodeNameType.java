/*
 * Pairs an episode name string with an optional LanguageType. The children may come in either
 * order, and both stay null when absent.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EpisodeNameType", propOrder = {
})
public class EpisodeNameType {

    @XmlElement(name = "Value")
    protected String value;
    @XmlElement(name = "Language")
    protected LanguageType language;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public LanguageType getLanguage() {
        return language;
    }

    public void setLanguage(LanguageType value) {
        this.language = value;
    }
}
