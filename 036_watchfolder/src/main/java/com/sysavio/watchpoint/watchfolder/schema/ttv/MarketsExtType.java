package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * MarketsExtType.
 * 		If market is specified, the array of Market entries within the group must not be empty.
 * 		
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MarketsExtType", propOrder = {
    "market"
})
public class MarketsExtType {

    // This list uses the same Market element name as MarketsType, but its items are MarketExtType
    // with Name, Price and SubMarketName.
    @XmlElement(name = "Market")
    protected List<MarketExtType> market;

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
     * {@link MarketExtType }
     * 
     * 
     */
    public List<MarketExtType> getMarket() {
        // The list is created on first access so callers never get null. An empty list marshals to
        // no Market elements.
        if (market == null) {
            market = new ArrayList<MarketExtType>();
        }
        return this.market;
    }

}
