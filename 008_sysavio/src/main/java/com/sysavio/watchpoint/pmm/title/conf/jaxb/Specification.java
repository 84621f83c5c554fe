package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         Root element of the XML specification for the title workflow.
 *         
 * 
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}title"/>
 *         &lt;element ref="{}autofillProviders"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="converterClass" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "title",
    "autofillProviders"
})
@XmlRootElement(name = "specification")
public class Specification {

    // title and autofillProviders are required by the schema. JAXB does not enforce this by
    // default, so both can still be null after unmarshalling.
    @XmlElement(required = true)
    protected TitleType title;
    @XmlElement(required = true)
    protected AutofillProviderListType autofillProviders;
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String name;
    // converterClass is a class name kept as a string. It is not loaded or checked here.
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String converterClass;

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

}
