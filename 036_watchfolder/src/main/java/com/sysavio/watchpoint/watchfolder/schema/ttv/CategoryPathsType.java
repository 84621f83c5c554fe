package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CategoryPathsType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CategoryPathsType", propOrder = {
        "categoryPath"
})
public class CategoryPathsType {

    // One entry per CategoryPath element, in document order.
    @XmlElement(name = "CategoryPath")
    protected List<CategoryPathType> categoryPath;

    /**
     * Gets the value of the categoryPath property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the categoryPath property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCategoryPath().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CategoryPathType }
     *
     *
     */
    public List<CategoryPathType> getCategoryPath() {
        // Lazy creation means this getter never returns null. Changes to the returned list change
        // this object.
        if (categoryPath == null) {
            categoryPath = new ArrayList<CategoryPathType>();
        }
        return this.categoryPath;
    }

}
