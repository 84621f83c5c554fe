/*
 * Holds four optional counts, managed and reach limits each split into in-home and out-of-home.
 * They are BigInteger elements in any order.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StreamLimitsType", propOrder = {

})
public class StreamLimitsType {

    // No schema type narrows these fields, unlike ShowPartType's part number, so the mapping
    // accepts negative and very large values. A null field means the element is absent.
    @XmlElement(name = "ManagedInHome")
    protected BigInteger managedInHome;
    @XmlElement(name = "ManagedOutOfHome")
    protected BigInteger managedOutOfHome;
    @XmlElement(name = "ReachInHome")
    protected BigInteger reachInHome;
    @XmlElement(name = "ReachOutOfHome")
    protected BigInteger reachOutOfHome;


    // Returns null for a missing element, so callers must check before calling intValue or
    // comparing.
    public BigInteger getManagedInHome() {
        return managedInHome;
    }


    public void setManagedInHome(BigInteger value) {
        this.managedInHome = value;
    }


    public BigInteger getManagedOutOfHome() {
        return managedOutOfHome;
    }


    public void setManagedOutOfHome(BigInteger value) {
        this.managedOutOfHome = value;
    }


    public BigInteger getReachInHome() {
        return reachInHome;
    }


    public void setReachInHome(BigInteger value) {
        this.reachInHome = value;
    }


    public BigInteger getReachOutOfHome() {
        return reachOutOfHome;
    }


    public void setReachOutOfHome(BigInteger value) {
        this.reachOutOfHome = value;
    }

}
