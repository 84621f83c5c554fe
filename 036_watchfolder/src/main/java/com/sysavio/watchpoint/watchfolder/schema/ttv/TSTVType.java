package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * GEMX TSTV INI fields
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSTVType", propOrder = {

})
public class TSTVType {
	// Fields are bound directly by these element names. The empty propOrder lets the elements come
	// in any order.
	@XmlElement(name = "ChannelId")
	protected String channelId;

	// Marked as xs:dateTime. XMLGregorianCalendar keeps the lexical fields of the value, including
	// an optional timezone, and no conversion to local time is done here.
	@XmlElement(name = "EndTime")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar endTime;

	// BigInteger matches an unbounded XML integer, so values beyond long range still parse.
	// Calling longValue() or intValue() on it silently keeps only the low-order bits.
	@XmlElement(name = "RecordPriority")
	protected BigInteger recordPriority;

	@XmlElement(name = "ProgramName")
	protected String programName;

	@XmlElement(name = "ProgramId")
	protected String programId;

	// A boxed Boolean is null when Repeat is absent, and callers must keep that apart from false.
	@XmlElement(name = "Repeat")
	protected Boolean repeat;

	// PlaybackWindows is kept as raw text, with no parsing or range check in this class.
	@XmlElement(name = "PlaybackWindows")
	protected String playbackWindows;

	@XmlElement(name = "MaxCopies")
	protected BigInteger maxCopies;

	// DeleteTime and PurgeTime are separate dateTime values, and nothing here checks their order
	// against EndTime or each other.
	@XmlElement(name = "DeleteTime")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar deleteTime;

	// RefCount and MaxCopies are stored as given, and no bound check ties RefCount to MaxCopies or
	// rejects negatives.
	@XmlElement(name = "RefCount")
	protected BigInteger refCount;

	// Null when CatalogEntry is absent, which is not the same as false.
	@XmlElement(name = "CatalogEntry")
	protected Boolean catalogEntry;

	@XmlElement(name = "PurgeTime")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar purgeTime;

	@XmlElement(name = "ContentType")
	protected String contentType;

	/**
	 * Gets the value of the channelId property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getChannelId() {
		return channelId;
	}

	/**
	 * Sets the value of the channelId property.
	 * 
	 * @param value
	 *        allowed object is {@link String }
	 * 
	 */
	public void setChannelId(String value) {
		this.channelId = value;
	}

	/**
	 * Gets the value of the endTime property.
	 * 
	 * @return
	 *         possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getEndTime() {
		return endTime;
	}

	/**
	 * Sets the value of the endTime property.
	 * 
	 * @param value
	 *        allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setEndTime(XMLGregorianCalendar value) {
		this.endTime = value;
	}

	/**
	 * Gets the value of the recordPriority property.
	 * 
	 * @return
	 *         possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getRecordPriority() {
		return recordPriority;
	}

	/**
	 * Sets the value of the recordPriority property.
	 * 
	 * @param value
	 *        allowed object is {@link BigInteger }
	 * 
	 */
	public void setRecordPriority(BigInteger value) {
		this.recordPriority = value;
	}

	/**
	 * Gets the value of the programName property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getProgramName() {
		return programName;
	}

	/**
	 * Sets the value of the programName property.
	 * 
	 * @param value
	 *        allowed object is {@link String }
	 * 
	 */
	public void setProgramName(String value) {
		this.programName = value;
	}

	/**
	 * Gets the value of the programId property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getProgramId() {
		return programId;
	}

	/**
	 * Sets the value of the programId property.
	 * 
	 * @param value
	 *        allowed object is {@link String }
	 * 
	 */
	public void setProgramId(String value) {
		this.programId = value;
	}

	/**
	 * Gets the value of the repeat property.
	 * 
	 * @return
	 *         possible object is {@link Boolean }
	 * 
	 */
	public Boolean isRepeat() {
		return repeat;
	}

	/**
	 * Sets the value of the repeat property.
	 * 
	 * @param value
	 *        allowed object is {@link Boolean }
	 * 
	 */
	public void setRepeat(Boolean value) {
		this.repeat = value;
	}

	/**
	 * Gets the value of the playbackWindows property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getPlaybackWindows() {
		return playbackWindows;
	}

	/**
	 * Sets the value of the playbackWindows property.
	 * 
	 * @param value
	 *        allowed object is {@link String }
	 * 
	 */
	public void setPlaybackWindows(String value) {
		this.playbackWindows = value;
	}

	/**
	 * Gets the value of the maxCopies property.
	 * 
	 * @return
	 *         possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getMaxCopies() {
		return maxCopies;
	}

	/**
	 * Sets the value of the maxCopies property.
	 * 
	 * @param value
	 *        allowed object is {@link BigInteger }
	 * 
	 */
	public void setMaxCopies(BigInteger value) {
		this.maxCopies = value;
	}

	/**
	 * Gets the value of the deleteTime property.
	 * 
	 * @return
	 *         possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDeleteTime() {
		return deleteTime;
	}

	/**
	 * Sets the value of the deleteTime property.
	 * 
	 * @param value
	 *        allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDeleteTime(XMLGregorianCalendar value) {
		this.deleteTime = value;
	}

	/**
	 * Gets the value of the refCount property.
	 * 
	 * @return
	 *         possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getRefCount() {
		return refCount;
	}

	/**
	 * Sets the value of the refCount property.
	 * 
	 * @param value
	 *        allowed object is {@link BigInteger }
	 * 
	 */
	public void setRefCount(BigInteger value) {
		this.refCount = value;
	}

	/**
	 * Gets the value of the catalogEntry property.
	 * 
	 * @return
	 *         possible object is {@link Boolean }
	 * 
	 */
	public Boolean isCatalogEntry() {
		return catalogEntry;
	}

	/**
	 * Sets the value of the catalogEntry property.
	 * 
	 * @param value
	 *        allowed object is {@link Boolean }
	 * 
	 */
	public void setCatalogEntry(Boolean value) {
		this.catalogEntry = value;
	}

	/**
	 * Gets the value of the purgeTime property.
	 * 
	 * @return
	 *         possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getPurgeTime() {
		return purgeTime;
	}

	/**
	 * Sets the value of the purgeTime property.
	 * 
	 * @param value
	 *        allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setPurgeTime(XMLGregorianCalendar value) {
		this.purgeTime = value;
	}

	/**
	 * Gets the value of the contentType property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * Sets the value of the contentType property.
	 * 
	 * @param value
	 *        allowed object is {@link String }
	 * 
	 */
	public void setContentType(String value) {
		this.contentType = value;
	}

}
