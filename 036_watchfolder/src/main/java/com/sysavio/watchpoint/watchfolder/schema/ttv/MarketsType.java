package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * MarketsType.
 * 		If markets is specified, the array of Market entries within the group must not be empty.
 * 		
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MarketsType", propOrder = {
    "market"
})
public class MarketsType {

    // This list uses the same Market element name as MarketsExtType, but its items are MarketType
    // with Region and Code.
    @XmlElement(name = "Market")
    protected List<MarketType> market;

    /**
     * Gets the value of the market property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the market property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMarket().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MarketType }
     * 
     * 
     */
    public List<MarketType> getMarket() {
        // The list is created on first access so callers never see null. An empty list writes no
        // Market elements.
        if (market == null) {
            market = new ArrayList<MarketType>();
        }
        return this.market;
    }

}
