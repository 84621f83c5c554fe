/*
 * Maps an element holding repeated Encoding strings, kept in document order.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EncodingsType", propOrder = {
    "encoding"
})
public class EncodingsType {

    @XmlElement(name = "Encoding")
    protected List<String> encoding;

    // Never returns null: an empty list is created on the first call, and callers edit this same
    // list since no setter exists.
    public List<String> getEncoding() {
        if (encoding == null) {
            encoding = new ArrayList<>();
        }
        return this.encoding;
    }

}
