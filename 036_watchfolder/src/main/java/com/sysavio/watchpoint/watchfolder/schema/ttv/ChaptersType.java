package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ChaptersType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ChaptersType", propOrder = {
        "chapter"
})
public class ChaptersType {

    // Each Chapter element adds one string, in document order. Duplicates and empty strings are
    // kept.
    @XmlElement(name = "Chapter")
    protected List<String> chapter;

    /**
     * Gets the value of the chapter property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the chapter property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getChapter().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getChapter() {
        // Lazy creation means this getter never returns null. Changes to the returned list change
        // this object.
        if (chapter == null) {
            chapter = new ArrayList<String>();
        }
        return this.chapter;
    }

}
