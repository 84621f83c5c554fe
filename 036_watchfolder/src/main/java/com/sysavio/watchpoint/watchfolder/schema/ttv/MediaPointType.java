package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for MediaPointType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MediaPointType", propOrder = {

})
public class MediaPointType
{

	// Field access binds each non-static field by its XmlElement name, and getters are ignored.
	// Renaming a Java field is harmless, but changing a name string changes which XML element is
	// read and written. The empty propOrder lets child elements appear in any order.
	@XmlElement(name = "OriginalMediaPointId")
	protected String originalMediaPointId;
	@XmlElement(name = "Id")
	protected String id;
	@XmlElement(name = "AltId")
	protected String altId;
	@XmlElement(name = "Description")
	protected String description;
	// Effective and Expires are kept as raw text. Nothing here parses or range-checks them, so a
	// malformed value is stored as-is and passed on to whoever reads it.
	@XmlElement(name = "Effective")
	protected String effective;
	@XmlElement(name = "Expires")
	protected String expires;
	// MatchTime, MatchOffset and ExpectedDuration are plain strings too, so any arithmetic on them
	// has to parse them first.
	@XmlElement(name = "MatchTime")
	protected String matchTime;
	@XmlElement(name = "MatchOffset")
	protected String matchOffset;
	@XmlElement(name = "ExpectedDuration")
	protected String expectedDuration;
	@XmlElement(name = "Source")
	protected String source;
	// Order and Reusable are strings rather than numbers or booleans, so "01" and "1", or "true"
	// and "1", stay distinct values.
	@XmlElement(name = "Order")
	protected String order;
	@XmlElement(name = "Reusable")
	protected String reusable;
	@XmlElement(name = "Base")
	protected String base;
	// The Signal fields are unchecked strings as well. An absent element leaves the field null,
	// and a null field is left out when marshalling.
	@XmlElement(name = "SignalMatch")
	protected String signalMatch;
	@XmlElement(name = "SignalTolerance")
	protected String signalTolerance;
	@XmlElement(name = "SignalAssert")
	protected String signalAssert;

	/**
	 * Gets the value of the originalMediaPointId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOriginalMediaPointId()
	{
		return originalMediaPointId;
	}

	/**
	 * Sets the value of the originalMediaPointId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOriginalMediaPointId(String value)
	{
		this.originalMediaPointId = value;
	}

	/**
	 * Getter for Id.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value)
	{
		this.id = value;
	}

	/**
	 * Getter for AltId.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAltId()
	{
		return altId;
	}

	/**
	 * Sets the value of the altId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAltId(String value)
	{
		this.altId = value;
	}

	/**
	 * Getter for Description.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDescription(String value)
	{
		this.description = value;
	}

	// Returns null when the Effective element was absent; no default is supplied.
	public String getEffective()
	{
		return effective;
	}

	// Passing null removes the Effective element from marshalled output.
	public void setEffective(String value)
	{
		this.effective = value;
	}

	public String getExpires()
	{
		return expires;
	}

	public void setExpires(String value)
	{
		this.expires = value;
	}

	/**
	 * Gets the value of the matchTime property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMatchTime()
	{
		return matchTime;
	}

	/**
	 * Sets the value of the matchTime property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMatchTime(String value)
	{
		this.matchTime = value;
	}

	/**
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMatchOffset()
	{
		return matchOffset;
	}

	/**
	 * Sets the value of the matchOffset property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMatchOffset(String value)
	{
		this.matchOffset = value;
	}

	/**
	 * @return possible object is {@link String }
	 * 
	 */
	public String getExpectedDuration()
	{
		return expectedDuration;
	}

	/**
	 * Sets the value of the expectedDuration property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setExpectedDuration(String value)
	{
		this.expectedDuration = value;
	}

	/**
	 * Gets the value of the source property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSource()
	{
		return source;
	}

	/**
	 * Sets the value of the source property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSource(String value)
	{
		this.source = value;
	}

	/**
	 * Getter for Order.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOrder()
	{
		return order;
	}

	/**
	 * Sets the value of the order property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOrder(String value)
	{
		this.order = value;
	}

	/**
	 * Gets the value of the reusable property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getReusable()
	{
		return reusable;
	}

	/**
	 * Sets the value of the reusable property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setReusable(String value)
	{
		this.reusable = value;
	}

	// Base is held verbatim and is not combined with any other field here.
	public String getBase()
	{
		return base;
	}

	public void setBase(String value)
	{
		this.base = value;
	}

	public String getSignalMatch()
	{
		return signalMatch;
	}

	public void setSignalMatch(String value)
	{
		this.signalMatch = value;
	}

	public String getSignalTolerance()
	{
		return signalTolerance;
	}

	public void setSignalTolerance(String value)
	{
		this.signalTolerance = value;
	}

	public String getSignalAssert()
	{
		return signalAssert;
	}

	public void setSignalAssert(String value)
	{
		this.signalAssert = value;
	}

}
