package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ViewingWindowsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ViewingWindowsType", propOrder = {
    "viewingWindow"
})
public class ViewingWindowsType {

    // There is no wrapper element. Each ViewingWindow element becomes one string, in document
    // order, and duplicates are kept.
    @XmlElement(name = "ViewingWindow")
    protected List<String> viewingWindow;

    /**
     * Gets the value of the viewingWindow property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the viewingWindow property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getViewingWindow().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getViewingWindow() {
        // The list is created on first access, so callers never get null. An absent element and an
        // empty list look the same.
        if (viewingWindow == null) {
            viewingWindow = new ArrayList<>();
        }
        return this.viewingWindow;
    }

}
