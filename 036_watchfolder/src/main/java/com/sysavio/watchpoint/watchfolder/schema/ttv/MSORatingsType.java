package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * MSORatingsType.
 * 		Encapsulates the MSO rating and MSO rating description. They are USA ratings.
 * 		
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MSORatingsType", propOrder = {
    "msoRating"
})
public class MSORatingsType {

    // With field access, JAXB binds this field to the MSORating element no matter how the getter
    // is spelled.
    @XmlElement(name = "MSORating")
    protected List<String> msoRating;

    /**
     * Gets the value of the msoRating property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the msoRating property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMSORating().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getMSORating() {
        // The list is created on first access so callers never see null. An empty list writes no
        // MSORating elements, and duplicate strings are kept as given.
        if (msoRating == null) {
            msoRating = new ArrayList<String>();
        }
        return this.msoRating;
    }

}
