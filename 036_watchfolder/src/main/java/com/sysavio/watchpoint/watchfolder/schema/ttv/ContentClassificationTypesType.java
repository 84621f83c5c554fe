package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ContentClassificationTypesType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentClassificationTypesType", propOrder = {
        "contentClassificationType"
})
public class ContentClassificationTypesType {

    // Entries use ClassificationType, the same type ContentKeywordsType uses, so a change to that
    // type affects both lists.
    @XmlElement(name = "ContentClassificationType")
    protected List<ClassificationType> contentClassificationType;

    /**
     * Gets the value of the contentClassificationType property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the contentClassificationType property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getContentClassificationType().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ClassificationType }
     *
     *
     */
    public List<ClassificationType> getContentClassificationType() {
        // Lazy creation means this getter never returns null. Changes to the returned list change
        // this object.
        if (contentClassificationType == null) {
            contentClassificationType = new ArrayList<ClassificationType>();
        }
        return this.contentClassificationType;
    }

}
