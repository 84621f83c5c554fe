/*
 * Wraps a repeated DisplayIndicator element as a list of strings for JAXB; the list is the only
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
@XmlType(name = "DisplayIndicatorsType", propOrder = {
    "displayIndicator"
})
public class DisplayIndicatorsType {

    @XmlElement(name = "DisplayIndicator")
    protected List<String> displayIndicator;

    // Creates the list on first call and returns the field itself, so callers add indicators to
    // the result; with no elements it returns an empty list, not null.
    public List<String> getDisplayIndicator() {
        if (displayIndicator == null) {
            displayIndicator = new ArrayList<String>();
        }
        return this.displayIndicator;
    }

}
