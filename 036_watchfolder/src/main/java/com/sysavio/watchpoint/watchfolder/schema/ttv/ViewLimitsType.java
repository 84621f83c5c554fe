package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ViewLimitsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ViewLimitsType", propOrder = {
    "viewLimit"
})
public class ViewLimitsType {

    // There is no wrapper element. Each ViewLimit element becomes one string, in document order,
    // and duplicates are kept.
    @XmlElement(name = "ViewLimit")
    protected List<String> viewLimit;

    /**
     * Gets the value of the viewLimit property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the viewLimit property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getViewLimit().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getViewLimit() {
        // The list is created on first access, so callers never get null. An empty list marshals
        // to no ViewLimit elements.
        if (viewLimit == null) {
            viewLimit = new ArrayList<>();
        }
        return this.viewLimit;
    }

}
