/*
 * JAXB binding for an ad's brand and product classification: four free-text category strings plus
 * an optional Ext extension element. The elements may come in any order, and each field is null
 * when its element is absent.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdIdBrandAndProductType", propOrder = {
})
public class AdIdBrandAndProductType {

    // The four category values are plain strings. This class enforces no allowed list or hierarchy
    // among them, so any text in the XML is kept as is.
    @XmlElement(name = "IndustryGroup")
    protected String industryGroup;
    @XmlElement(name = "SubCategory")
    protected String subCategory;
    @XmlElement(name = "MajorCategory")
    protected String majorCategory;
    @XmlElement(name = "ProductCategory")
    protected String productCategory;
    // Ext uses the shared AdIdExtType, the same extension type that AdIdSlateType and
    // AdsExtContactType embed.
    @XmlElement(name = "Ext")
    protected AdIdExtType ext;

    public String getIndustryGroup() {
        return industryGroup;
    }

    public void setIndustryGroup(String value) {
        this.industryGroup = value;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String value) {
        this.subCategory = value;
    }

    public String getMajorCategory() {
        return majorCategory;
    }

    public void setMajorCategory(String value) {
        this.majorCategory = value;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(String value) {
        this.productCategory = value;
    }

    public AdIdExtType getExt() {
        return ext;
    }

    public void setExt(AdIdExtType value) {
        this.ext = value;
    }

}
