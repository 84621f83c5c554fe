package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for UnparsableFieldsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnparsableFieldsType", propOrder = {
    "unparsableField"
})
public class UnparsableFieldsType {

    // There is no wrapper element. Each UnparsableField element becomes one entry, in document
    // order.
    @XmlElement(name = "UnparsableField")
    protected List<UnparsableFieldType> unparsableField;

    /**
     * Gets the value of the unparsableField property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the unparsableField property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getUnparsableField().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link UnparsableFieldType }
     *
     *
     */
    public List<UnparsableFieldType> getUnparsableField() {
        // The list is created on first access, so callers never get null. An absent element and an
        // empty list cannot be told apart.
        if (unparsableField == null) {
            unparsableField = new ArrayList<>();
        }
        return this.unparsableField;
    }

}
