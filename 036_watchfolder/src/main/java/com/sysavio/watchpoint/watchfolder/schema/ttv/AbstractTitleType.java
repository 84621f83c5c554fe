/*
 * JAXB base type grouping six title variants, each a TitleWithLanguageType, so one title can be
 * given in original, display, search, sort, short and feature forms. It is abstract and is used
 * only through subclasses such as TitleType.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access and an empty propOrder, JAXB binds the fields rather than the accessors and
 * accepts the title elements in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractTitleType", propOrder = {
})
@XmlSeeAlso({
    // Named here so that a context built for this class also loads TitleType.
    TitleType.class
})
public abstract class AbstractTitleType {

    // Every title element is optional, and one missing from the XML leaves its field null, so
    // readers must null-check each getter. All six share one type, so a value set on the wrong
    // field is not caught at compile time.
    @XmlElement(name = "OriginalTitle")
    protected TitleWithLanguageType originalTitle;
    @XmlElement(name = "DisplayTitle")
    protected TitleWithLanguageType displayTitle;
    @XmlElement(name = "SearchTitle")
    protected TitleWithLanguageType searchTitle;
    @XmlElement(name = "SortTitle")
    protected TitleWithLanguageType sortTitle;
    @XmlElement(name = "ShortTitle")
    protected TitleWithLanguageType shortTitle;
    @XmlElement(name = "FeatureTitle")
    protected TitleWithLanguageType featureTitle;

    public TitleWithLanguageType getOriginalTitle() {
        return originalTitle;
    }

    public void setOriginalTitle(TitleWithLanguageType value) {
        this.originalTitle = value;
    }

    public TitleWithLanguageType getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(TitleWithLanguageType value) {
        this.displayTitle = value;
    }

    public TitleWithLanguageType getSearchTitle() {
        return searchTitle;
    }

    public void setSearchTitle(TitleWithLanguageType value) {
        this.searchTitle = value;
    }

    public TitleWithLanguageType getSortTitle() {
        return sortTitle;
    }

    public void setSortTitle(TitleWithLanguageType value) {
        this.sortTitle = value;
    }

    public TitleWithLanguageType getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(TitleWithLanguageType value) {
        this.shortTitle = value;
    }

    public TitleWithLanguageType getFeatureTitle() {
        return featureTitle;
    }

    public void setFeatureTitle(TitleWithLanguageType value) {
        this.featureTitle = value;
    }

}
