/*
 * Carries pixel attributes of an image or video (aspect ratio, bit depth, horizontal and vertical
 * counts and a free text value) as a JAXB bean whose elements may come in any order and stay null
 * when absent.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PixelType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PixelType", propOrder = {

})
public class PixelType {

    // Aspect ratio is stored as unparsed text; it is neither derived from nor checked against the
    // two pixel counts.
    @XmlElement(name = "AspectRatio")
    protected String aspectRatio;
    // Counts use BigInteger, so a value of any size parses without overflow; the schema type is
    // nonNegativeInteger, but the setters accept any BigInteger, so keeping values at zero or
    // above is up to the caller.
    @XmlElement(name = "BitsPer")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger bitsPer;
    @XmlElement(name = "HorizontalPixelCount")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger horizontalPixelCount;
    @XmlElement(name = "VerticalPixelCount")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger verticalPixelCount;
    @XmlElement(name = "Value")
    protected String value;

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(String value) {
        this.aspectRatio = value;
    }

    public BigInteger getBitsPer() {
        return bitsPer;
    }

    public void setBitsPer(BigInteger value) {
        this.bitsPer = value;
    }

    public BigInteger getHorizontalPixelCount() {
        return horizontalPixelCount;
    }

    public void setHorizontalPixelCount(BigInteger value) {
        this.horizontalPixelCount = value;
    }

    public BigInteger getVerticalPixelCount() {
        return verticalPixelCount;
    }

    public void setVerticalPixelCount(BigInteger value) {
        this.verticalPixelCount = value;
    }

    public String getValue() {
        return value;
    }

    // The parameter is also named value, so the this. prefix is what makes the assignment reach
    // the field.
    public void setValue(String value) {
        this.value = value;
    }

}
