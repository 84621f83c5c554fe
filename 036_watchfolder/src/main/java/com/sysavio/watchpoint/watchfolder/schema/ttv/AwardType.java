package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly, bypassing these accessors. The empty propOrder lets the six
 * child elements come in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AwardType", propOrder = {

})
public class AwardType {

    @XmlElement(name = "Name")
    protected String name;
    // BigInteger has no range limit, so any integer year in the XML unmarshals without overflow.
    // It is null when Year is absent.
    @XmlElement(name = "Year")
    protected BigInteger year;
    @XmlElement(name = "CategoryName")
    protected String categoryName;
    // Grade is free text, and nothing here restricts its values.
    @XmlElement(name = "Grade")
    protected String grade;
    // Sources and Language hold nested objects that are null when their elements are missing, so
    // callers must check them before reading into them.
    @XmlElement(name = "Sources")
    protected SourcesType sources;
    @XmlElement(name = "Language")
    protected LanguageType language;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the year property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getYear() {
        return year;
    }

    /**
     * Sets the value of the year property.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setYear(BigInteger value) {
        this.year = value;
    }

    /**
     * Gets the value of the categoryName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Sets the value of the categoryName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCategoryName(String value) {
        this.categoryName = value;
    }

    /**
     * Gets the value of the grade property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getGrade() {
        return grade;
    }

    /**
     * Sets the value of the grade property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setGrade(String value) {
        this.grade = value;
    }

    /**
     * Gets the value of the sources property.
     *
     * @return possible object is {@link SourcesType }
     *
     */
    public SourcesType getSources() {
        return sources;
    }

    /**
     * Sets the value of the sources property.
     *
     * @param value allowed object is {@link SourcesType }
     *
     */
    public void setSources(SourcesType value) {
        this.sources = value;
    }

    /**
     * Gets the value of the language property.
     *
     * @return possible object is {@link LanguageType }
     *
     */
    public LanguageType getLanguage() {
        return language;
    }

    /**
     * Sets the value of the language property.
     *
     * @param value allowed object is {@link LanguageType }
     *
     */
    public void setLanguage(LanguageType value) {
        this.language = value;
    }

}
