package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CmafPlayoutsType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CmafPlayoutsType", propOrder = {
        "cmafPlayout"
})
public class CmafPlayoutsType {

    // Each CmafPlayout element adds one entry, in document order.
    @XmlElement(name = "CmafPlayout")
    protected List<CmafPlayoutType> cmafPlayout;

    /**
     * Gets the value of the cmafPlayout property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the cmafPlayout property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCmafPlayout().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CmafPlayoutType }
     *
     *
     */
    public List<CmafPlayoutType> getCmafPlayout() {
        // Lazy creation means this getter never returns null. Changes to the returned list change
        // this object.
        if (cmafPlayout == null) {
            cmafPlayout = new ArrayList<CmafPlayoutType>();
        }
        return this.cmafPlayout;
    }

}
