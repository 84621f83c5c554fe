package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Windows complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Windows", propOrder = {
    "window"
})
public class Windows {

    // There is no wrapper element. Each Window element becomes one WindowType, in document order.
    @XmlElement(name = "Window")
    protected List<WindowType> window;

    /**
     * Gets the value of the window property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the window property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getWindow().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link WindowType }
     *
     *
     */
    public List<WindowType> getWindow() {
        // The list is created on first access, so callers never get null. Windows added to the
        // returned list are marshalled in list order.
        if (window == null) {
            window = new ArrayList<>();
        }
        return this.window;
    }

}
