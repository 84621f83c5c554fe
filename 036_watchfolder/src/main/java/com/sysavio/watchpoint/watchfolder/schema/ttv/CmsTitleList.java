package com.sysavio.watchpoint.watchfolder.schema.ttv;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for resourceList complex type.
 *
 */
@JacksonXmlRootElement(localName = "resourceList")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resourceList", propOrder = {

})
public class CmsTitleList {

    // Jackson writes this class under the root name resourceList, not the class name. Each
    // cmsTitle element adds one entry.
    @XmlElement(name = "cmsTitle")
    protected List<CmsTitle> cmsTitle;

    /**
     * Gets the value of the cmsTitle property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the cmsTitle property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCmsTitle().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CmsTitle }
     *
     *
     */
    public List<CmsTitle> getCmsTitle() {
        // Lazy creation means this getter never returns null. Changes to the returned list change
        // this object.
        if (cmsTitle == null) {
            cmsTitle = new ArrayList<CmsTitle>();
        }
        return this.cmsTitle;
    }

}
