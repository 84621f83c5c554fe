/*
 * Binds an ad slate element to Java: titles, advertiser and agency data, technical attributes,
 * dates, flags, a length and the shared Ext extension. Most values are kept as free text. Only the
 * three dates (XMLGregorianCalendar), the three flags (Boolean) and the length (BigInteger) get
 * type conversion from JAXB. Field access and an empty propOrder mean the fields themselves are
 * bound and the child elements may arrive in any order. Every element is optional, and absent ones
 * leave their field null.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdIdSlateType", propOrder = {
})
public class AdIdSlateType {

    // AdStatus is plain text; this class neither lists nor validates status values.
    @XmlElement(name = "AdStatus")
    protected String adStatus;
    @XmlElement(name = "AdTitle")
    protected String adTitle;
    @XmlElement(name = "Advertiser")
    protected String advertiser;
    // The Java field afd maps to the XML element AFD, and the accessors keep the upper-case form:
    // getAFD and setAFD.
    @XmlElement(name = "AFD")
    protected String afd;
    @XmlElement(name = "AgencyName")
    protected String agencyName;
    @XmlElement(name = "AgencyRole")
    protected String agencyRole;
    // Audio, Bleed, ClosedCaptioned and ColorType are strings, unlike the Boolean flags below, so
    // whatever text the XML holds is kept without conversion.
    @XmlElement(name = "Audio")
    protected String audio;
    @XmlElement(name = "Bleed")
    protected String bleed;
    @XmlElement(name = "Brand")
    protected String brand;
    @XmlElement(name = "Campaign")
    protected String campaign;
    @XmlElement(name = "ClosedCaptioned")
    protected String closedCaptioned;
    @XmlElement(name = "ColorType")
    protected String colorType;
    @XmlElement(name = "Copyright")
    protected String copyright;
    // The dateTime schema type makes JAXB read and write this as an xs:dateTime value through
    // XMLGregorianCalendar, which also keeps any timezone offset given in the XML.
    @XmlElement(name = "Created")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar created;
    @XmlElement(name = "Creator")
    protected String creator;
    @XmlElement(name = "DerivativeType")
    protected String derivativeType;
    // EndDate and StartDate bind the same way as Created. Nothing here checks that StartDate comes
    // before EndDate.
    @XmlElement(name = "EndDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar endDate;
    // Expandable is a string; only HDFlag, SDFlag and ThreedFlag bind to Boolean.
    @XmlElement(name = "Expandable")
    protected String expandable;
    // Boolean wrapper, so an absent HDFlag is null rather than false. Unboxing isHDFlag() straight
    // into a boolean throws NullPointerException when the element was missing.
    @XmlElement(name = "HDFlag")
    protected Boolean hdFlag;
    @XmlElement(name = "JobNumber")
    protected String jobNumber;
    // The nonNegativeInteger schema type is bound to BigInteger with no upper limit. The setter
    // itself accepts any BigInteger, including negatives or null.
    @XmlElement(name = "Length")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger length;
    // ParentChild and Parent are separate free-text elements; this class does not link or resolve
    // one against the other.
    @XmlElement(name = "ParentChild")
    protected String parentChild;
    @XmlElement(name = "MediaType")
    protected String mediaType;
    @XmlElement(name = "Medium")
    protected String medium;
    @XmlElement(name = "Notes")
    protected String notes;
    @XmlElement(name = "Parent")
    protected String parent;
    // Product and Brand are independent strings here; the structured brand and product
    // classification lives in AdIdBrandAndProductType, which this class does not reference.
    @XmlElement(name = "Product")
    protected String product;
    @XmlElement(name = "RecordType")
    protected String recordType;
    // SDFlag follows the HDFlag rule: it is null when absent, so isSDFlag must be null-checked
    // before unboxing.
    @XmlElement(name = "SDFlag")
    protected Boolean sdFlag;
    @XmlElement(name = "StartDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDate;
    // ThreedFlag follows the same null-when-absent rule as the other two flags.
    @XmlElement(name = "ThreedFlag")
    protected Boolean threedFlag;
    // UrlLink is stored as text and is not checked as a URL.
    @XmlElement(name = "UrlLink")
    protected String urlLink;
    @XmlElement(name = "Version")
    protected String version;
    // Optional shared extension element; null when absent.
    @XmlElement(name = "Ext")
    protected AdIdExtType ext;

    public String getAdStatus() {
        return adStatus;
    }

    public void setAdStatus(String value) {
        this.adStatus = value;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String value) {
        this.adTitle = value;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String value) {
        this.advertiser = value;
    }

    public String getAFD() {
        return afd;
    }

    public void setAFD(String value) {
        this.afd = value;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String value) {
        this.agencyName = value;
    }

    public String getAgencyRole() {
        return agencyRole;
    }

    public void setAgencyRole(String value) {
        this.agencyRole = value;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String value) {
        this.audio = value;
    }

    public String getBleed() {
        return bleed;
    }

    public void setBleed(String value) {
        this.bleed = value;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String value) {
        this.brand = value;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String value) {
        this.campaign = value;
    }

    public String getClosedCaptioned() {
        return closedCaptioned;
    }

    public void setClosedCaptioned(String value) {
        this.closedCaptioned = value;
    }

    public String getColorType() {
        return colorType;
    }

    public void setColorType(String value) {
        this.colorType = value;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String value) {
        this.copyright = value;
    }

    // Returns the stored calendar object itself, and XMLGregorianCalendar is mutable, so a
    // caller's changes to it show up in this object. The same holds for getEndDate and
    // getStartDate.
    public XMLGregorianCalendar getCreated() {
        return created;
    }

    public void setCreated(XMLGregorianCalendar value) {
        this.created = value;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String value) {
        this.creator = value;
    }

    public String getDerivativeType() {
        return derivativeType;
    }

    public void setDerivativeType(String value) {
        this.derivativeType = value;
    }

    public XMLGregorianCalendar getEndDate() {
        return endDate;
    }

    public void setEndDate(XMLGregorianCalendar value) {
        this.endDate = value;
    }

    public String getExpandable() {
        return expandable;
    }

    public void setExpandable(String value) {
        this.expandable = value;
    }

    public Boolean isHDFlag() {
        return hdFlag;
    }

    public void setHDFlag(Boolean value) {
        this.hdFlag = value;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String value) {
        this.jobNumber = value;
    }

    // Returns null when Length was absent. Converting with intValue keeps only the low 32 bits, so
    // values above Integer.MAX_VALUE come out wrong.
    public BigInteger getLength() {
        return length;
    }

    public void setLength(BigInteger value) {
        this.length = value;
    }

    public String getParentChild() {
        return parentChild;
    }

    public void setParentChild(String value) {
        this.parentChild = value;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String value) {
        this.mediaType = value;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String value) {
        this.medium = value;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String value) {
        this.notes = value;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String value) {
        this.parent = value;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String value) {
        this.product = value;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String value) {
        this.recordType = value;
    }

    public Boolean isSDFlag() {
        return sdFlag;
    }

    public void setSDFlag(Boolean value) {
        this.sdFlag = value;
    }

    public XMLGregorianCalendar getStartDate() {
        return startDate;
    }

    public void setStartDate(XMLGregorianCalendar value) {
        this.startDate = value;
    }

    public Boolean isThreedFlag() {
        return threedFlag;
    }

    public void setThreedFlag(Boolean value) {
        this.threedFlag = value;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public void setUrlLink(String value) {
        this.urlLink = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public AdIdExtType getExt() {
        return ext;
    }

    public void setExt(AdIdExtType value) {
        this.ext = value;
    }

}
