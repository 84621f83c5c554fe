package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ContentMoodsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentMoodsType", propOrder = {
    "contentMood"
})
public class ContentMoodsType {

    // With field access JAXB fills this list from each ContentMood element, in document order. It
    // stays null when none were read, and the getter hides that.
    @XmlElement(name = "ContentMood")
    protected List<ClassificationType> contentMood;

    /**
     * Gets the value of the contentMood property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the contentMood property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getContentMood().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClassificationType }
     * 
     * 
     */
    public List<ClassificationType> getContentMood() {
        // The list is created on first access, so callers never see null. An empty list marshals
        // to no ContentMood elements at all.
        if (contentMood == null) {
            contentMood = new ArrayList<ClassificationType>();
        }
        return this.contentMood;
    }

}
