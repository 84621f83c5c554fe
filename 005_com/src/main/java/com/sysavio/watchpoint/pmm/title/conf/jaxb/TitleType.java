package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for titleType complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "titleType", propOrder = {
})
public class TitleType {

    // An empty propOrder means JAXB applies no fixed element order to the fields of this type.
    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String alias;
    // Required in the schema, but getMetadata still returns null until it is set or unmarshalled.
    @XmlElement(required = true)
    protected TitleType.Metadata metadata;
    // Optional; null means no children, not an empty ChildTitles wrapper.
    protected TitleType.ChildTitles childTitles;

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
     * Gets the value of the alias property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the value of the alias property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAlias(String value) {
        this.alias = value;
    }

    /**
     * Gets the value of the metadata property.
     *
     * @return
     *     possible object is
     *     {@link TitleType.Metadata }
     *
     */
    public TitleType.Metadata getMetadata() {
        return metadata;
    }

    /**
     * Sets the value of the metadata property.
     *
     * @param value
     *     allowed object is
     *     {@link TitleType.Metadata }
     *
     */
    public void setMetadata(TitleType.Metadata value) {
        this.metadata = value;
    }

    /**
     * Gets the value of the childTitles property.
     *
     * @return
     *     possible object is
     *     {@link TitleType.ChildTitles }
     *
     */
    public TitleType.ChildTitles getChildTitles() {
        return childTitles;
    }

    /**
     * Sets the value of the childTitles property.
     *
     * @param value
     *     allowed object is
     *     {@link TitleType.ChildTitles }
     *
     */
    public void setChildTitles(TitleType.ChildTitles value) {
        this.childTitles = value;
    }


    /**
     * Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "title"
    })
    public static class ChildTitles {

        // Titles nest recursively: each child is a full TitleType that may carry its own
        // childTitles.
        @XmlElement(required = true)
        protected List<TitleType> title;

        /**
         * Gets the value of the title property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the title property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getTitle().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link TitleType }
         *
         *
         */
        public List<TitleType> getTitle() {
            // Created on first access, so a wrapper read from XML without entries still yields an
            // empty list.
            if (title == null) {
                title = new ArrayList<TitleType>();
            }
            return this.title;
        }

    }


    /**
     * Java class for anonymous complex type.
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "variable"
    })
    public static class Metadata {

        // Holds VariableType subtypes; the concrete class of each item follows the bound type in
        // the XML.
        @XmlElement(required = true)
        protected List<VariableType> variable;

        /**
         * Gets the value of the variable property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the variable property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getVariable().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link VariableType }
         *
         *
         */
        public List<VariableType> getVariable() {
            // Lazy creation keeps getVariable from returning null; the returned list is the live
            // backing list.
            if (variable == null) {
                variable = new ArrayList<VariableType>();
            }
            return this.variable;
        }

    }

}
