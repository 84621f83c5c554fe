package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BusinessClassesType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BusinessClassesType", propOrder = {
        "businessClass"
})
public class BusinessClassesType {

    // Each BusinessClass element adds one string, in document order. Duplicates are kept.
    @XmlElement(name = "BusinessClass")
    protected List<String> businessClass;

    /**
     * Gets the value of the businessClass property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the businessClass property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getBusinessClass().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getBusinessClass() {
        // Lazy creation means this getter never returns null. An absent element gives an empty,
        // modifiable list that backs this object.
        if (businessClass == null) {
            businessClass = new ArrayList<>();
        }
        return this.businessClass;
    }

}
