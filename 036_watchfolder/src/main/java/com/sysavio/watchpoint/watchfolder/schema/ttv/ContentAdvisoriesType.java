package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ContentAdvisoriesType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentAdvisoriesType", propOrder = {
        "contentAdvisory"
})
public class ContentAdvisoriesType {

    // Each ContentAdvisory element adds one string, in document order. Duplicates are kept.
    @XmlElement(name = "ContentAdvisory")
    protected List<String> contentAdvisory;

    /**
     * Gets the value of the contentAdvisory property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the contentAdvisory property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getContentAdvisory().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getContentAdvisory() {
        // Lazy creation means this getter never returns null. Changes to the returned list change
        // this object.
        if (contentAdvisory == null) {
            contentAdvisory = new ArrayList<String>();
        }
        return this.contentAdvisory;
    }

}
