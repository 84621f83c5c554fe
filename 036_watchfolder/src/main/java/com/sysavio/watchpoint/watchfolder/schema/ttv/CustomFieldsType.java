/*
 * Wraps a repeated CustomField element as a list of CustomFieldType entries; the list is the only
 * state and has no setter.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomFieldsType", propOrder = {
    "customField"
})
public class CustomFieldsType {

    @XmlElement(name = "CustomField")
    protected List<CustomFieldType> customField;

    // Creates the list on first call and returns the field itself, so entries added to the result
    // are marshalled; with no CustomField elements it yields an empty list, not null.
    public List<CustomFieldType> getCustomField() {
        if (customField == null) {
            customField = new ArrayList<CustomFieldType>();
        }
        return this.customField;
    }

}
