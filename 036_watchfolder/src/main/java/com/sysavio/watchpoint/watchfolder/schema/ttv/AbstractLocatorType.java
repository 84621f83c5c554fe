/*
 * JAXB base type carrying optional Locator, Description and Language elements. Because it is
 * abstract, it is only bound through a concrete subclass.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB read and write the protected fields directly. The empty propOrder lets
 * the child elements appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractLocatorType", propOrder = {
})
@XmlSeeAlso({
    // Listing MediumType here makes any JAXBContext built for this class load MediumType too.
    MediumType.class
})
public abstract class AbstractLocatorType {

    @XmlElement(name = "Locator")
    protected LocatorType locator;
    @XmlElement(name = "Description")
    protected DescriptionType description;
    @XmlElement(name = "Language")
    protected LanguageType language;

    public LocatorType getLocator() {
        return locator;
    }

    public void setLocator(LocatorType value) {
        this.locator = value;
    }

    public DescriptionType getDescription() {
        return description;
    }

    public void setDescription(DescriptionType value) {
        this.description = value;
    }

    public LanguageType getLanguage() {
        return language;
    }

    public void setLanguage(LanguageType value) {
        this.language = value;
    }

}
