/*
 * Wraps exactly one optional Encryption child. Its getter returns null when that child is missing,
 * unlike the list-based wrappers here, which are never null.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EncryptionsType", propOrder = {
    "encryption"
})
public class EncryptionsType {

    @XmlElement(name = "Encryption")
    protected EncryptionType encryption;


    public EncryptionType getEncryption() {
        return encryption;
    }


    public void setEncryption(EncryptionType value) {
        this.encryption = value;
    }

}
