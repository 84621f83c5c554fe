/*
 * Maps an element holding repeated DubbedLanguage children, each kept as a LanguageType in
 * document order.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DubbedLanguagesType", propOrder = {
    "dubbedLanguage"
})
public class DubbedLanguagesType {

    @XmlElement(name = "DubbedLanguage")
    protected List<LanguageType> dubbedLanguage;

    // Creates the list lazily, so it is never null and is empty when no DubbedLanguage was
    // present. Callers change contents through this live list, since no setter exists.
    public List<LanguageType> getDubbedLanguage() {
        if (dubbedLanguage == null) {
            dubbedLanguage = new ArrayList<>();
        }
        return this.dubbedLanguage;
    }
}
