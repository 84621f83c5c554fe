/*
 * Wraps the repeated SubTitleLanguage elements as a list of LanguageType, and ShowPartType
 * references it.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubTitleLanguagesType", propOrder = {
        "subTitleLanguage"
})
public class SubTitleLanguagesType {

    @XmlElement(name = "SubTitleLanguage")
    protected List<LanguageType> subTitleLanguage;


    // Creates the list on first call and returns the live stored list. An absent block still reads
    // as empty, and entries are added through it.
    public List<LanguageType> getSubTitleLanguage() {
        if (subTitleLanguage == null) {
            subTitleLanguage = new ArrayList<LanguageType>();
        }
        return this.subTitleLanguage;
    }

}
