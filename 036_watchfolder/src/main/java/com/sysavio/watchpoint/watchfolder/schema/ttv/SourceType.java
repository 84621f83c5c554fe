/*
 * Describes one entry of a SourcesType list: a role, a contact, a character name and a popularity
 * number, all optional and in any order.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SourceType", propOrder = {

})
public class SourceType {

    @XmlElement(name = "Role")
    protected RoleType role;
    @XmlElement(name = "Contact")
    protected ContactType contact;
    @XmlElement(name = "CharacterName")
    protected String characterName;
    // BigInteger holds an integer of any size and sign, and no range is enforced here. A null
    // value means the Popularity element was absent.
    @XmlElement(name = "Popularity")
    protected BigInteger popularity;


    public RoleType getRole() {
        return role;
    }


    public void setRole(RoleType value) {
        this.role = value;
    }


    public ContactType getContact() {
        return contact;
    }


    public void setContact(ContactType value) {
        this.contact = value;
    }


    // Returns the text unchanged, or null when no CharacterName element was present.
    public String getCharacterName() {
        return characterName;
    }


    public void setCharacterName(String value) {
        this.characterName = value;
    }


    public BigInteger getPopularity() {
        return popularity;
    }


    public void setPopularity(BigInteger value) {
        this.popularity = value;
    }

}
