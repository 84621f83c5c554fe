/*
 * Wraps the repeated Source elements of a Sources block in one list, which SeasonFieldTypes
 * references.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SourcesType", propOrder = {
        "source"
})
public class SourcesType {

    @XmlElement(name = "Source")
    protected List<SourceType> source;


    // Lazily creates the list and returns the stored one, so callers add SourceType entries
    // through it.
    public List<SourceType> getSource() {
        if (source == null) {
            source = new ArrayList<SourceType>();
        }
        return this.source;
    }

}
