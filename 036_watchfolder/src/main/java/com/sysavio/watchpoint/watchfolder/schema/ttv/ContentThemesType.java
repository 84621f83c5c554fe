package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ContentThemesType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentThemesType", propOrder = {
    "contentTheme"
})
public class ContentThemesType {

    // Each ContentTheme element becomes one list entry in document order. The field stays null
    // until the getter first runs.
    @XmlElement(name = "ContentTheme")
    protected List<ClassificationType> contentTheme;

    /**
     * Gets the value of the contentTheme property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the contentTheme property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getContentTheme().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClassificationType }
     * 
     * 
     */
    public List<ClassificationType> getContentTheme() {
        // Lazily created so the getter never returns null. An empty list produces no ContentTheme
        // elements when marshalled.
        if (contentTheme == null) {
            contentTheme = new ArrayList<ClassificationType>();
        }
        return this.contentTheme;
    }

}
