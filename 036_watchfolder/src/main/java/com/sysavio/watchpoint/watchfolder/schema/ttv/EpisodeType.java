/*
 * Maps an episode element whose children are any mix of SeasonPremier, Identifier, Number,
 * SeasonFinale and Name elements. They are held in one list of JAXBElement wrappers that keeps
 * document order and allows repeats.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EpisodeType", propOrder = {
    "numberOrNameOrIdentifier"
})
public class EpisodeType {

    // Element references keep each child's XML name with its value, which a single typed field
    // could not do for this mixed sequence. Adding a new child element means adding a reference
    // here.
    @XmlElementRefs({
        @XmlElementRef(name = "SeasonPremier", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "Identifier", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "Number", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "SeasonFinale", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "Name", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<?>> numberOrNameOrIdentifier;

    // Returns the live list, never null. To tell entries apart, check each entry's
    // getName().getLocalPart(), for example "Number" versus "Name", before reading getValue().
    public List<JAXBElement<?>> getNumberOrNameOrIdentifier() {
        if (numberOrNameOrIdentifier == null) {
            numberOrNameOrIdentifier = new ArrayList<>();
        }
        return this.numberOrNameOrIdentifier;
    }
}
