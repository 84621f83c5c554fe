package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für ToolType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ToolType", propOrder = {

})
public class ToolType {

    // Name, Version and ToolSettings may appear in any order, each at most once. Each field is
    // null when its element was absent.
    @XmlElement(name = "Name")
    protected String name;
    // The same VersionType is used by TitleFieldTypes' Version element.
    @XmlElement(name = "Version")
    protected VersionType version;
    @XmlElement(name = "ToolSettings")
    protected ToolSettingsType toolSettings;

    /**
     * Ruft den Wert der name-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Legt den Wert der name-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Ruft den Wert der version-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link VersionType }
     *     
     */
    public VersionType getVersion() {
        return version;
    }

    /**
     * Legt den Wert der version-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link VersionType }
     *     
     */
    public void setVersion(VersionType value) {
        this.version = value;
    }

    /**
     * Ruft den Wert der toolSettings-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ToolSettingsType }
     *     
     */
    public ToolSettingsType getToolSettings() {
        // Returns null when ToolSettings was absent. Check for null before calling getToolSetting
        // on the result. A present but empty element gives an object whose list is empty.
        return toolSettings;
    }

    /**
     * Legt den Wert der toolSettings-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ToolSettingsType }
     *     
     */
    public void setToolSettings(ToolSettingsType value) {
        this.toolSettings = value;
    }

}
