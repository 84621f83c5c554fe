/*
 * Holds three optional sizes for JAXB. They are stored as BigInteger so that no value is cut to a
 * fixed width, and each is null when absent.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DimensionType", propOrder = {

})
public class DimensionType {

    // Without @XmlElement, each element name defaults to the field name, giving lowercase length,
    // height and width. The nonNegativeInteger type is only declared; the setters store negative
    // values unchanged.
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger length;
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger height;
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger width;

    public BigInteger getLength() {
        return length;
    }

    public void setLength(BigInteger value) {
        this.length = value;
    }

    public BigInteger getHeight() {
        return height;
    }

    public void setHeight(BigInteger value) {
        this.height = value;
    }

    public BigInteger getWidth() {
        return width;
    }

    public void setWidth(BigInteger value) {
        this.width = value;
    }

}
