package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * ImageType.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ImageType", propOrder = {

})
public class ImageType {

    // The children form an unordered group, and each may be absent. AspectRatio is kept as text,
    // for example "16:9", and is not parsed into numbers here.
    @XmlElement(name = "AspectRatio")
    protected String aspectRatio;
    @XmlElement(name = "ContentPointer")
    protected ContentPointerType contentPointer;
    // PixelInfo is stored independently of ContentPointer. Setting one neither fills in nor
    // validates the other, even though the pixel data describes the pointed-to content.
    @XmlElement(name = "PixelInfo")
    protected PixelType pixelInfo;

    /**
     * 		Refines the underlying graphics aspect ratio identified in the optional
     * 		content_pointer element.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Sets the value of the aspectRatio property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAspectRatio(String value) {
        this.aspectRatio = value;
    }

    /**
     * 		Provides an avenue for identifying the storage location and format of the
     * 		underlying MPEG stream, into which the associated identifier "points".
     * 		
     * 
     * @return
     *     possible object is
     *     {@link ContentPointerType }
     *     
     */
    public ContentPointerType getContentPointer() {
        return contentPointer;
    }

    /**
     * Sets the value of the contentPointer property.
     * 
     * @param value
     *     allowed object is
     *     {@link ContentPointerType }
     *     
     */
    public void setContentPointer(ContentPointerType value) {
        this.contentPointer = value;
    }

    /**
     * 		Pixel information is extracted from the content the image "points to", above.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link PixelType }
     *     
     */
    public PixelType getPixelInfo() {
        return pixelInfo;
    }

    /**
     * Sets the value of the pixelInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link PixelType }
     *     
     */
    public void setPixelInfo(PixelType value) {
        this.pixelInfo = value;
    }

}
