package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für ToolSettingsType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ToolSettingsType", propOrder = {
    "toolSetting"
})
public class ToolSettingsType {

    // Holds the repeated ToolSetting elements in document order. There is no setter, so callers
    // change the contents through the list returned by getToolSetting.
    @XmlElement(name = "ToolSetting")
    protected List<ToolSettingType> toolSetting;

    /**
     * Gets the value of the toolSetting property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the toolSetting property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getToolSetting().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ToolSettingType }
     * 
     * 
     */
    public List<ToolSettingType> getToolSetting() {
        // The list is created on first access, so this getter never returns null. An absent list
        // and an empty one both marshal to no ToolSetting elements.
        if (toolSetting == null) {
            toolSetting = new ArrayList<ToolSettingType>();
        }
        return this.toolSetting;
    }

}
