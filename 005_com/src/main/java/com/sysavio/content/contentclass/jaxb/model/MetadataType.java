package com.sysavio.content.contentclass.jaxb.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Declares the clas used to represent the metadata model
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MetadataType", propOrder = { "asset", "referenceTitle" })
public class MetadataType {

    /**
     * @uml.property  name="asset"
     */
    @XmlElement(required = true)
    protected List<AssetType> asset;
    /**
     * @uml.property  name="version"
     */
    @XmlAttribute
    protected String version;
    /**
     * @uml.property  name="referenceTitle"
     */
    @XmlElement(required = false)
    protected ReferenceTitleType referenceTitle;

    /**
     * Gets the value of the asset property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the asset property.
     * 
     */
    public List<AssetType> getAsset() {
        // Creates the list on first access so callers can add to it without a null check. As a
        // side effect, reading an object with no assets changes the field from null to an empty
        // list.
        if (asset == null) {
            asset = new ArrayList<AssetType>();
        }
        return this.asset;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return possible object is  {@link String }
     * 
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value allowed object is  {@link String }
     *
     * @uml.property  name="version"
     */
    public void setVersion(String value) {
        // Written as an attribute of the metadata element, independent of ContentClassType's
        // version.
        this.version = value;
    }

    /**
     * Gets the value of the referenceTitle property.
     * 
     * @return possible object is  
     * {@link com.sysavio.content.contentclass.jaxb.model.ReferenceTitleType }
     *
     * @uml.property  name="referenceTitle"
     */
    public ReferenceTitleType getReferenceTitle() {
        // Optional element, so this is null when the XML has no reference title.
        return referenceTitle;
    }

    /**
     * Sets the value of the referenceTitle property.
     * 
     * @param referenceTitle allowed object is  {@link ReferenceTitleType }
     * @uml.property  name="referenceTitle"
     */
    public void setReferenceTitle(ReferenceTitleType referenceTitle) {
        this.referenceTitle = referenceTitle;
    }

}
