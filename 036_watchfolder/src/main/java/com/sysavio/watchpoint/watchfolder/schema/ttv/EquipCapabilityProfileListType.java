/*
 * Maps an element holding repeated EquipCapabilityProfile strings. EncryptedFieldTypes refers to
 * it through its EquipCapabilityProfileList field.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EquipCapabilityProfileListType", propOrder = {
    "equipCapabilityProfile"
})
public class EquipCapabilityProfileListType {

    @XmlElement(name = "EquipCapabilityProfile")
    protected List<String> equipCapabilityProfile;

    // Lazily creates an empty list, so the result is never null. Profiles are added or removed
    // through this same list, since no setter exists.
    public List<String> getEquipCapabilityProfile() {
        if (equipCapabilityProfile == null) {
            equipCapabilityProfile = new ArrayList<>();
        }
        return this.equipCapabilityProfile;
    }

}
