package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CulturedLabelsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CulturedLabelsType", propOrder = {
    "culturedLabel"
})
public class CulturedLabelsType {

    // Each CulturedLabel element becomes one entry, in document order, with duplicates kept. The
    // field stays null until the getter first runs.
    @XmlElement(name = "CulturedLabel")
    protected List<CulturedLabelType> culturedLabel;

    /**
     * Gets the value of the culturedLabel property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the culturedLabel property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCulturedLabel().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CulturedLabelType }
     * 
     * 
     */
    public List<CulturedLabelType> getCulturedLabel() {
        // Created on first access so the getter never returns null. With no setter, callers add
        // labels through this live list.
        if (culturedLabel == null) {
            culturedLabel = new ArrayList<CulturedLabelType>();
        }
        return this.culturedLabel;
    }

}
