/*
 * Describes one part of a show: an optional part number, an essential flag, a required content
 * pointer, and optional audio and subtitle language lists. All are bound field by field with no
 * fixed element order.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ShowPartType", propOrder = {

})
public class ShowPartType {

    // The schema type is nonNegativeInteger, but BigInteger and setPartNumber accept negatives,
    // and nothing in this class checks the sign.
    @XmlElement(name = "PartNumber")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger partNumber;

    @XmlElement(name = "Essential")
    protected Boolean essential;

    // Marked required in the mapping, yet the setter accepts null and nothing here enforces
    // presence.
    @XmlElement(name = "ContentPointer", required = true)
    protected ContentPointerType contentPointer;

    @XmlElement(name = "Languages")
    protected LanguagesType languages;


    @XmlElement(name = "SubTitleLanguages")
    protected SubTitleLanguagesType subTitleLanguages;


    public BigInteger getPartNumber() {
        return partNumber;
    }


    public void setPartNumber(BigInteger value) {
        this.partNumber = value;
    }


    // Returns the Boolean wrapper, which is null when Essential is absent. Unboxing it straight
    // into a boolean throws NullPointerException, so test for null or compare with Boolean.TRUE.
    public Boolean isEssential() {
        return essential;
    }


    public void setEssential(Boolean value) {
        this.essential = value;
    }


    public ContentPointerType getContentPointer() {
        return contentPointer;
    }


    public void setContentPointer(ContentPointerType value) {
        this.contentPointer = value;
    }


    public LanguagesType getLanguages() {
        return languages;
    }


    public void setLanguages(LanguagesType value) {
        this.languages = value;
    }


    public SubTitleLanguagesType getSubTitleLanguages() {
        return subTitleLanguages;
    }


    public void setSubTitleLanguages(SubTitleLanguagesType value) {
        this.subTitleLanguages = value;
    }

}
