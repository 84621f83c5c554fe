/*
 * Carries one block of settings parsed from XML by JAXB: nested types for package usages, package
 * references, association ids, viewing windows and business classes, two dateTime window bounds,
 * integer durations and counts, a burn flag, and string sort keys and prices. JAXB fills the
 * fields directly because access is by field. Every property has a plain getter and setter with no
 * checks, so any value, including null, is stored as given. A field stays null when its element is
 * missing from the input, and a null field is left out when marshalled.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The empty propOrder maps to an xs:all group, so child elements may appear in any order on input,
 * each at most once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OSVODType", propOrder = {

})
public class OSVODType {

    // A single nested object rather than a list; it stays null unless the element is present.
    @XmlElement(name = "PackageUsages")
    protected PackageUsagesType packageUsages;
    @XmlElement(name = "PackageRefs")
    protected PackageRefsType packageRefs;
    @XmlElement(name = "AssociationIds")
    protected AssociationIdsType associationIds;
    // Bound as xs:dateTime; a time zone given in the input is kept on the calendar, and without
    // one the calendar's zone is left undefined.
    @XmlElement(name = "OnDiskWindowStart")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar onDiskWindowStart;
    // Set independently of OnDiskWindowStart; this class enforces no ordering between the two
    // bounds.
    @XmlElement(name = "OnDiskWindowEnd")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar onDiskWindowEnd;
    // Durations are held as BigInteger, so values of any size parse without overflow; this class
    // does not fix their unit.
    @XmlElement(name = "MinOnDiskDuration")
    protected BigInteger minOnDiskDuration;
    @XmlElement(name = "MaxOnDiskDuration")
    protected BigInteger maxOnDiskDuration;
    @XmlElement(name = "PlaybackDuration")
    protected BigInteger playbackDuration;
    @XmlElement(name = "MaxOnDiskDurationAfterView")
    protected BigInteger maxOnDiskDurationAfterView;
    // A boxed Boolean, so it has three states: true, false, or null when the element is absent.
    @XmlElement(name = "BurnAllowed")
    protected Boolean burnAllowed;
    // Null when absent, so callers must check before comparing it or converting it to a primitive.
    @XmlElement(name = "MaxBurnsAllowed")
    protected BigInteger maxBurnsAllowed;
    @XmlElement(name = "MaxConcurrentViewsAllowed")
    protected BigInteger maxConcurrentViewsAllowed;
    @XmlElement(name = "ViewingWindows")
    protected ViewingWindowsType viewingWindows;
    // Ten sort keys kept as free text with no numeric parsing here; each is independent, and any
    // of them may be null.
    @XmlElement(name = "CustomSortPriority")
    protected String customSortPriority;
    @XmlElement(name = "CustomSortPriority2")
    protected String customSortPriority2;
    @XmlElement(name = "CustomSortPriority3")
    protected String customSortPriority3;
    @XmlElement(name = "CustomSortPriority4")
    protected String customSortPriority4;
    @XmlElement(name = "CustomSortPriority5")
    protected String customSortPriority5;
    @XmlElement(name = "CustomSortPriority6")
    protected String customSortPriority6;
    @XmlElement(name = "CustomSortPriority7")
    protected String customSortPriority7;
    @XmlElement(name = "CustomSortPriority8")
    protected String customSortPriority8;
    @XmlElement(name = "CustomSortPriority9")
    protected String customSortPriority9;
    @XmlElement(name = "CustomSortPriority10")
    protected String customSortPriority10;
    // The price is kept as the raw string from the XML, with no number or currency parsing.
    @XmlElement(name = "OriginalPrice")
    protected String originalPrice;
    // The single class string and the BusinessClasses group are separate elements; both may be
    // present, and this class does not reconcile them.
    @XmlElement(name = "BusinessClass")
    protected String businessClass;
    @XmlElement(name = "BusinessClasses")
    protected BusinessClassesType businessClasses;
    // Like BusinessClass, this string is stored apart from the DownloadBusinessClasses group, with
    // nothing linking the two.
    @XmlElement(name = "DownloadBusinessClass")
    protected String downloadBusinessClass;
    @XmlElement(name = "DownloadBusinessClasses")
    protected DownloadBusinessClassesType downloadBusinessClasses;

    public PackageUsagesType getPackageUsages() {
        return packageUsages;
    }

    public void setPackageUsages(PackageUsagesType value) {
        this.packageUsages = value;
    }

    public PackageRefsType getPackageRefs() {
        return packageRefs;
    }

    public void setPackageRefs(PackageRefsType value) {
        this.packageRefs = value;
    }

    public AssociationIdsType getAssociationIds() {
        return associationIds;
    }

    public void setAssociationIds(AssociationIdsType value) {
        this.associationIds = value;
    }

    public XMLGregorianCalendar getOnDiskWindowStart() {
        return onDiskWindowStart;
    }

    // Stores the caller's calendar object itself, so later changes to that object also alter this
    // field.
    public void setOnDiskWindowStart(XMLGregorianCalendar value) {
        this.onDiskWindowStart = value;
    }

    public XMLGregorianCalendar getOnDiskWindowEnd() {
        return onDiskWindowEnd;
    }

    public void setOnDiskWindowEnd(XMLGregorianCalendar value) {
        this.onDiskWindowEnd = value;
    }

    public BigInteger getMinOnDiskDuration() {
        return minOnDiskDuration;
    }

    public void setMinOnDiskDuration(BigInteger value) {
        this.minOnDiskDuration = value;
    }

    public BigInteger getMaxOnDiskDuration() {
        return maxOnDiskDuration;
    }

    public void setMaxOnDiskDuration(BigInteger value) {
        this.maxOnDiskDuration = value;
    }

    public BigInteger getPlaybackDuration() {
        return playbackDuration;
    }

    public void setPlaybackDuration(BigInteger value) {
        this.playbackDuration = value;
    }

    public BigInteger getMaxOnDiskDurationAfterView() {
        return maxOnDiskDurationAfterView;
    }

    public void setMaxOnDiskDurationAfterView(BigInteger value) {
        this.maxOnDiskDurationAfterView = value;
    }

    // Returns the boxed value, so unboxing it directly throws NullPointerException when the
    // element was missing.
    public Boolean isBurnAllowed() {
        return burnAllowed;
    }

    public void setBurnAllowed(Boolean value) {
        this.burnAllowed = value;
    }

    public BigInteger getMaxBurnsAllowed() {
        return maxBurnsAllowed;
    }

    public void setMaxBurnsAllowed(BigInteger value) {
        this.maxBurnsAllowed = value;
    }

    public BigInteger getMaxConcurrentViewsAllowed() {
        return maxConcurrentViewsAllowed;
    }

    public void setMaxConcurrentViewsAllowed(BigInteger value) {
        this.maxConcurrentViewsAllowed = value;
    }

    public ViewingWindowsType getViewingWindows() {
        return viewingWindows;
    }

    public void setViewingWindows(ViewingWindowsType value) {
        this.viewingWindows = value;
    }

    // This and the nine numbered variants below are plain pass-throughs; nothing here compares or
    // orders them.
    public String getCustomSortPriority() {
        return customSortPriority;
    }

    public void setCustomSortPriority(String value) {
        this.customSortPriority = value;
    }

    public String getCustomSortPriority2() {
        return customSortPriority2;
    }

    public void setCustomSortPriority2(String value) {
        this.customSortPriority2 = value;
    }

    public String getCustomSortPriority3() {
        return customSortPriority3;
    }

    public void setCustomSortPriority3(String value) {
        this.customSortPriority3 = value;
    }

    public String getCustomSortPriority4() {
        return customSortPriority4;
    }

    public void setCustomSortPriority4(String value) {
        this.customSortPriority4 = value;
    }

    public String getCustomSortPriority5() {
        return customSortPriority5;
    }

    public void setCustomSortPriority5(String value) {
        this.customSortPriority5 = value;
    }

    public String getCustomSortPriority6() {
        return customSortPriority6;
    }

    public void setCustomSortPriority6(String value) {
        this.customSortPriority6 = value;
    }

    public String getCustomSortPriority7() {
        return customSortPriority7;
    }

    public void setCustomSortPriority7(String value) {
        this.customSortPriority7 = value;
    }

    public String getCustomSortPriority8() {
        return customSortPriority8;
    }

    public void setCustomSortPriority8(String value) {
        this.customSortPriority8 = value;
    }

    public String getCustomSortPriority9() {
        return customSortPriority9;
    }

    public void setCustomSortPriority9(String value) {
        this.customSortPriority9 = value;
    }

    public String getCustomSortPriority10() {
        return customSortPriority10;
    }

    public void setCustomSortPriority10(String value) {
        this.customSortPriority10 = value;
    }

    // Returns the string exactly as read, so any formatting in the source XML is kept.
    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String value) {
        this.originalPrice = value;
    }

    public String getBusinessClass() {
        return businessClass;
    }

    public void setBusinessClass(String value) {
        this.businessClass = value;
    }

    public BusinessClassesType getBusinessClasses() {
        return businessClasses;
    }

    public void setBusinessClasses(BusinessClassesType value) {
        this.businessClasses = value;
    }

    public String getDownloadBusinessClass() {
        return downloadBusinessClass;
    }

    public void setDownloadBusinessClass(String value) {
        this.downloadBusinessClass = value;
    }

    public DownloadBusinessClassesType getDownloadBusinessClasses() {
        return downloadBusinessClasses;
    }

    public void setDownloadBusinessClasses(DownloadBusinessClassesType value) {
        this.downloadBusinessClasses = value;
    }
}
