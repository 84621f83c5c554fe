package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CategoryType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CategoryType", propOrder = {

})
public class CategoryType {

    @XmlElement(name = "Text")
    protected String text;
    @XmlElement(name = "Domain")
    protected String domain;
    @XmlElement(name = "Scheme")
    protected String scheme;
    // Category nests another CategoryType, forming a chain of unbounded depth. Code walking the
    // chain must stop at a null getCategory(). A loop such as setCategory(this) makes the chain
    // endless.
    @XmlElement(name = "Category")
    protected CategoryType category;
    @XmlElement(name = "Market")
    protected String market;
    // SortPriority has no schema-type restriction here, so it may hold any integer, including a
    // negative one. Compare values with compareTo, after checking for null.
    @XmlElement(name = "SortPriority")
    protected BigInteger sortPriority;

    /**
     * Gets the value of the text property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the value of the text property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setText(String value) {
        this.text = value;
    }

    /**
     * Gets the value of the domain property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Sets the value of the domain property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setDomain(String value) {
        this.domain = value;
    }

    /**
     * Gets the value of the scheme property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getScheme() {
        return scheme;
    }

    /**
     * Sets the value of the scheme property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setScheme(String value) {
        this.scheme = value;
    }

    /**
     * Gets the value of the category property.
     *
     * @return possible object is
     *         {@link CategoryType }
     *
     */
    public CategoryType getCategory() {
        // Returns only the next level down. Deeper levels are reached by calling getCategory again
        // on the result.
        return category;
    }

    /**
     * Sets the value of the category property.
     *
     * @param value allowed object is
     *              {@link CategoryType }
     *
     */
    public void setCategory(CategoryType value) {
        this.category = value;
    }

    /**
     * Gets the value of the market property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getMarket() {
        return market;
    }

    /**
     * Sets the value of the market property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setMarket(String value) {
        this.market = value;
    }

    /**
     * Gets the value of the sortPriority property.
     *
     * @return possible object is
     *         {@link BigInteger }
     *
     */
    public BigInteger getSortPriority() {
        // Returns null when SortPriority is absent. Sorting code must decide where such entries
        // go.
        return sortPriority;
    }

    /**
     * Sets the value of the sortPriority property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     *
     */
    public void setSortPriority(BigInteger value) {
        this.sortPriority = value;
    }

}
