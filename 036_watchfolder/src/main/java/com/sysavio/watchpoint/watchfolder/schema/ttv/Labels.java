package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Labels.
 * 		If Label is specified, the array of Label entries within the group must not be empty.
 * 		
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Labels", propOrder = {
    "label"
})
public class Labels {

    // This stays null until the first getLabel call or until unmarshalling meets a Label element.
    @XmlElement(name = "Label")
    protected List<LabelType> label;

    /**
     * Gets the value of the label property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the label property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLabel().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LabelType }
     * 
     * 
     */
    public List<LabelType> getLabel() {
        // The list is created on first access so callers never receive null. An empty list writes
        // no Label elements, so the wrapper is marshalled empty.
        if (label == null) {
            label = new ArrayList<LabelType>();
        }
        return this.label;
    }

}
