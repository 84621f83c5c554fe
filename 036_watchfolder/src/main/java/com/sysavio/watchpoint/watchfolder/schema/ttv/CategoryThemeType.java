package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CategoryThemeType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CategoryThemeType", propOrder = {

})
public class CategoryThemeType {

    // Name and Themes are unordered, optional child elements.
    @XmlElement(name = "Name")
    protected String name;
    @XmlElement(name = "Themes")
    protected ThemesType themes;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the themes property.
     *
     * @return possible object is
     *         {@link ThemesType }
     *
     */
    public ThemesType getThemes() {
        // Returns null when Themes is absent. An empty ThemesType is never supplied.
        return themes;
    }

    /**
     * Sets the value of the themes property.
     *
     * @param value allowed object is
     *              {@link ThemesType }
     *
     */
    public void setThemes(ThemesType value) {
        this.themes = value;
    }

}
