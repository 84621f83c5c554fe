package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ContentKeywordsType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentKeywordsType", propOrder = {
        "contentKeyword"
})
public class ContentKeywordsType {

    // Each ContentKeyword element adds one ClassificationType, in document order. Duplicates are
    // kept.
    @XmlElement(name = "ContentKeyword")
    protected List<ClassificationType> contentKeyword;

    /**
     * Gets the value of the contentKeyword property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the contentKeyword property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getContentKeyword().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ClassificationType }
     *
     *
     */
    public List<ClassificationType> getContentKeyword() {
        // Lazy creation means this getter never returns null. Changes to the returned list change
        // this object.
        if (contentKeyword == null) {
            contentKeyword = new ArrayList<ClassificationType>();
        }
        return this.contentKeyword;
    }

}
