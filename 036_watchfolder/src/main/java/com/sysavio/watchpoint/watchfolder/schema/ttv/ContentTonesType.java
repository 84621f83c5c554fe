package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ContentTonesType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentTonesType", propOrder = {
    "contentTone"
})
public class ContentTonesType {

    // Each ContentTone element becomes one list entry in document order. The field stays null
    // until the getter first runs.
    @XmlElement(name = "ContentTone")
    protected List<ClassificationType> contentTone;

    /**
     * Gets the value of the contentTone property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the contentTone property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getContentTone().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ClassificationType }
     * 
     * 
     */
    public List<ClassificationType> getContentTone() {
        // Lazily created so the getter never returns null. An empty list produces no ContentTone
        // elements when marshalled.
        if (contentTone == null) {
            contentTone = new ArrayList<ClassificationType>();
        }
        return this.contentTone;
    }

}
