package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TvIdType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TvIdType", propOrder = {

})
public class TvIdType {

    // The empty propOrder means these child elements may appear in any order. Every field is null
    // when its element is absent.
    @XmlElement(name = "Authority")
    protected String authority;
    // ProgramId and SeriesId are strings, so leading zeros and letters survive exactly as written.
    @XmlElement(name = "ProgramId")
    protected String programId;
    // StationId is numeric, so leading zeros are lost: the text 007 reads back as 7 and is written
    // out as 7.
    @XmlElement(name = "StationId")
    protected BigInteger stationId;
    @XmlElement(name = "SeriesId")
    protected String seriesId;
    // Network and CallSign are separate strings; neither is derived from the other here.
    @XmlElement(name = "Network")
    protected String network;
    @XmlElement(name = "CallSign")
    protected String callSign;
    @XmlElement(name = "LiveServiceId")
    protected String liveServiceId;
    // ProgramNumber and EpisodeSeasonNumber are strings despite their names. No numeric check or
    // parsing happens here.
    @XmlElement(name = "ProgramNumber")
    protected String programNumber;
    @XmlElement(name = "EpisodeSeasonNumber")
    protected String episodeSeasonNumber;
    // Showtime is a nested type; it is null when absent rather than an empty object.
    @XmlElement(name = "Showtime")
    protected ShowtimeType showtime;

    /**
     * Gets the value of the authority property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAuthority() {
        return authority;
    }

    /**
     * Sets the value of the authority property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAuthority(String value) {
        this.authority = value;
    }

    /**
     * Gets the value of the programId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getProgramId() {
        return programId;
    }

    /**
     * Sets the value of the programId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProgramId(String value) {
        this.programId = value;
    }

    /**
     * Gets the value of the stationId property.
     *
     * @return
     *     possible object is
     *     {@link BigInteger }
     *
     */
    public BigInteger getStationId() {
        // Null when StationId was absent; check before any arithmetic or comparison.
        return stationId;
    }

    /**
     * Sets the value of the stationId property.
     *
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *
     */
    public void setStationId(BigInteger value) {
        // The value is not range-checked, so negative or very large values are accepted.
        this.stationId = value;
    }

    /**
     * Gets the value of the seriesId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSeriesId() {
        return seriesId;
    }

    /**
     * Sets the value of the seriesId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSeriesId(String value) {
        this.seriesId = value;
    }

    /**
     * Gets the value of the network property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getNetwork() {
        return network;
    }

    /**
     * Sets the value of the network property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setNetwork(String value) {
        this.network = value;
    }

    /**
     * Gets the value of the callSign property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCallSign() {
        return callSign;
    }

    /**
     * Sets the value of the callSign property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCallSign(String value) {
        this.callSign = value;
    }

    /**
     * Gets the value of the liveServiceId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLiveServiceId() {
        return liveServiceId;
    }

    /**
     * Sets the value of the liveServiceId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLiveServiceId(String value) {
        this.liveServiceId = value;
    }

    /**
     * Gets the value of the programNumber property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getProgramNumber() {
        return programNumber;
    }

    /**
     * Sets the value of the programNumber property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProgramNumber(String value) {
        this.programNumber = value;
    }

    /**
     * Gets the value of the episodeSeasonNumber property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEpisodeSeasonNumber() {
        return episodeSeasonNumber;
    }

    /**
     * Sets the value of the episodeSeasonNumber property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEpisodeSeasonNumber(String value) {
        this.episodeSeasonNumber = value;
    }

    /**
     * Gets the value of the showtime property.
     *
     * @return
     *     possible object is
     *     {@link ShowtimeType }
     *
     */
    public ShowtimeType getShowtime() {
        return showtime;
    }

    /**
     * Sets the value of the showtime property.
     *
     * @param value
     *     allowed object is
     *     {@link ShowtimeType }
     *
     */
    public void setShowtime(ShowtimeType value) {
        this.showtime = value;
    }

}
