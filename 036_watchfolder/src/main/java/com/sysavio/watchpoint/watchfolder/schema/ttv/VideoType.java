package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for VideoType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VideoType", propOrder = {

})
public class VideoType {

    // The empty propOrder means these child elements may appear in any order. Each field is null
    // when its element is absent.
    @XmlElement(name = "AspectRatio")
    protected String aspectRatio;
    // AspectRatio, ColorFormat and ScreenFormat are free text. No set of allowed values is
    // enforced here.
    @XmlElement(name = "ColorFormat")
    protected String colorFormat;
    @XmlElement(name = "ScreenFormat")
    protected String screenFormat;
    // Boolean rather than boolean, so null means the element was absent, which is different from
    // false.
    @XmlElement(name = "HDContent")
    protected Boolean hdContent;
    // BitRate is a nested type, separate from the two alternate bit-rate lists below.
    @XmlElement(name = "BitRate")
    protected BitRateType bitRate;
    @XmlElement(name = "AudioInfos")
    protected AudioInfosType audioInfos;
    @XmlElement(name = "PrivatePid")
    protected String privatePid;
    @XmlElement(name = "PreEncryptionInfo")
    protected PreEncryptionType preEncryptionInfo;
    @XmlElement(name = "StreamFormat")
    protected String streamFormat;
    // ThreeDContent is a Boolean in the same way as HDContent: null, true and false are three
    // distinct states.
    @XmlElement(name = "ThreeDContent")
    protected Boolean threeDContent;
    // The tag AVContainer binds to the field avContainer, but the accessors keep the tag's
    // capitals: getAVContainer and setAVContainer.
    @XmlElement(name = "AVContainer")
    protected String avContainer;
    // AlternateBitRateResolutionList and AlternateBitRateList are separate elements with separate
    // types. Filling one leaves the other null.
    @XmlElement(name = "AlternateBitRateResolutionList")
    protected AlternateBitRateResolutionListType alternateBitRateResolutionList;
    @XmlElement(name = "AlternateBitRateList")
    protected AlternateBitRateListType alternateBitRateList;

    /**
     * Gets the value of the aspectRatio property.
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
     * Gets the value of the colorFormat property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getColorFormat() {
        return colorFormat;
    }

    /**
     * Sets the value of the colorFormat property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setColorFormat(String value) {
        this.colorFormat = value;
    }

    /**
     * Gets the value of the screenFormat property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getScreenFormat() {
        return screenFormat;
    }

    /**
     * Sets the value of the screenFormat property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setScreenFormat(String value) {
        this.screenFormat = value;
    }

    /**
     * Gets the value of the hdContent property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isHDContent() {
        // Boolean accessors are named with is. The result can be null, so unboxing it into a
        // boolean throws NullPointerException when HDContent was absent.
        return hdContent;
    }

    /**
     * Sets the value of the hdContent property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setHDContent(Boolean value) {
        // Setting null removes HDContent from marshalled output instead of writing false.
        this.hdContent = value;
    }

    /**
     * Gets the value of the bitRate property.
     *
     * @return
     *     possible object is
     *     {@link BitRateType }
     *
     */
    public BitRateType getBitRate() {
        return bitRate;
    }

    /**
     * Sets the value of the bitRate property.
     *
     * @param value
     *     allowed object is
     *     {@link BitRateType }
     *
     */
    public void setBitRate(BitRateType value) {
        this.bitRate = value;
    }

    /**
     * Gets the value of the audioInfos property.
     *
     * @return
     *     possible object is
     *     {@link AudioInfosType }
     *
     */
    public AudioInfosType getAudioInfos() {
        return audioInfos;
    }

    /**
     * Sets the value of the audioInfos property.
     *
     * @param value
     *     allowed object is
     *     {@link AudioInfosType }
     *
     */
    public void setAudioInfos(AudioInfosType value) {
        this.audioInfos = value;
    }

    /**
     * Gets the value of the privatePid property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPrivatePid() {
        return privatePid;
    }

    /**
     * Sets the value of the privatePid property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPrivatePid(String value) {
        this.privatePid = value;
    }

    /**
     * Gets the value of the preEncryptionInfo property.
     *
     * @return
     *     possible object is
     *     {@link PreEncryptionType }
     *
     */
    public PreEncryptionType getPreEncryptionInfo() {
        return preEncryptionInfo;
    }

    /**
     * Sets the value of the preEncryptionInfo property.
     *
     * @param value
     *     allowed object is
     *     {@link PreEncryptionType }
     *
     */
    public void setPreEncryptionInfo(PreEncryptionType value) {
        this.preEncryptionInfo = value;
    }

    /**
     * Gets the value of the streamFormat property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getStreamFormat() {
        return streamFormat;
    }

    /**
     * Sets the value of the streamFormat property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setStreamFormat(String value) {
        this.streamFormat = value;
    }

    /**
     * Gets the value of the threeDContent property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isThreeDContent() {
        // May return null; unboxing it when ThreeDContent was absent throws NullPointerException.
        return threeDContent;
    }

    /**
     * Sets the value of the threeDContent property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setThreeDContent(Boolean value) {
        this.threeDContent = value;
    }

    /**
     * Gets the value of the avContainer property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAVContainer() {
        // Null when AVContainer was absent.
        return avContainer;
    }

    /**
     * Sets the value of the avContainer property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAVContainer(String value) {
        this.avContainer = value;
    }

    /**
     * Gets the value of the alternateBitRateResolutionList property.
     *
     * @return
     *     possible object is
     *     {@link AlternateBitRateResolutionListType }
     *
     */
    public AlternateBitRateResolutionListType getAlternateBitRateResolutionList() {
        return alternateBitRateResolutionList;
    }

    /**
     * Sets the value of the alternateBitRateResolutionList property.
     *
     * @param value
     *     allowed object is
     *     {@link AlternateBitRateResolutionListType }
     *
     */
    public void setAlternateBitRateResolutionList(AlternateBitRateResolutionListType value) {
        this.alternateBitRateResolutionList = value;
    }

    /**
     * Gets the value of the alternateBitRateList property.
     *
     * @return
     *     possible object is
     *     {@link AlternateBitRateListType }
     *
     */
    public AlternateBitRateListType getAlternateBitRateList() {
        return alternateBitRateList;
    }

    /**
     * Sets the value of the alternateBitRateList property.
     *
     * @param value
     *     allowed object is
     *     {@link AlternateBitRateListType }
     *
     */
    public void setAlternateBitRateList(AlternateBitRateListType value) {
        this.alternateBitRateList = value;
    }

}
