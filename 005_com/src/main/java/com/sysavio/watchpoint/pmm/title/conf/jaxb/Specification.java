package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the root "specification" element. Title is written first and autofillProviders second,
 * as propOrder fixes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"title","autofillProviders"})
@XmlRootElement(name = "specification")
public class Specification {

    /**
     * Gets the value of the title property.
     * 
     * @return
     *     possible object is
     *     {@link TitleType }
     *     
     */
    public TitleType getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     * 
     * @param value
     *     allowed object is
     *     {@link TitleType }
     *     
     */
    public void setTitle(TitleType value) {
        this.title = value;
    }

    /**
     * Gets the value of the autofillProviders property.
     * 
     * @return
     *     possible object is
     *     {@link AutofillProviderListType }
     *     
     */
    public AutofillProviderListType getAutofillProviders() {
        return autofillProviders;
    }

    /**
     * Sets the value of the autofillProviders property.
     * 
     * @param value
     *     allowed object is
     *     {@link AutofillProviderListType }
     *     
     */
    public void setAutofillProviders(AutofillProviderListType value) {
        this.autofillProviders = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the converterClass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConverterClass() {
        return converterClass;
    }

    /**
     * Sets the value of the converterClass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConverterClass(String value) {
        this.converterClass = value;
    }

    // The required flag only affects schema generation and validation. Plain unmarshalling still
    // leaves this field null if the element is missing.
    @XmlElement(required = true)
    protected TitleType title;
    // Same as title: this is required by the schema, but it may still be null after an unvalidated
    // unmarshal.
    @XmlElement(required = true)
    protected AutofillProviderListType autofillProviders;
    // anySimpleType keeps the generated schema loose. The value is kept as a raw string with no
    // type check.
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String name;
    // This holds a class name as plain text. Nothing here loads it or checks that it exists.
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String converterClass;
}
