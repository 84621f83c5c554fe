package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ContentPointersType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentPointersType", propOrder = {
    "contentPointer"
})
public class ContentPointersType {

    // Each ContentPointer element becomes one entry, in document order. Duplicates are kept as
    // separate entries.
    @XmlElement(name = "ContentPointer")
    protected List<ContentPointerType> contentPointer;

    /**
     * Gets the value of the contentPointer property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the contentPointer property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getContentPointer().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ContentPointerType }
     * 
     * 
     */
    public List<ContentPointerType> getContentPointer() {
        // Created on first access so the getter never returns null. There is no setter, so adding
        // pointers works only through this live list.
        if (contentPointer == null) {
            contentPointer = new ArrayList<ContentPointerType>();
        }
        return this.contentPointer;
    }

}
