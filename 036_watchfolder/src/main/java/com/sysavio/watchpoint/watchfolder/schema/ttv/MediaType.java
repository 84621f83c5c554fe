package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for MediaType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MediaType", propOrder = {

})
public class MediaType
{

	// The empty propOrder lets children come in any order. Every value is unvalidated text, and a
	// missing element stays null and is omitted on output.
	@XmlElement(name = "Id")
	protected String id;
	@XmlElement(name = "Effective")
	protected String effective;
	// Expires is not compared with Effective, so an expiry before the effective value is accepted.
	@XmlElement(name = "Expires")
	protected String expires;
	@XmlElement(name = "Source")
	protected String source;
	@XmlElement(name = "Base")
	protected String base;
	// Href is stored exactly as read; it is not resolved against Base or Source here.
	@XmlElement(name = "Href")
	protected String href;
	@XmlElement(name = "AltId")
	protected String altId;

	/**
	 * Gets the value of the id property.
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
	 * Gets the value of the effective property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEffective()
	{
		return effective;
	}

	/**
	 * Sets the value of the effective property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEffective(String value)
	{
		this.effective = value;
	}

	/**
	 * Gets the value of the expires property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getExpires()
	{
		return expires;
	}

	/**
	 * Sets the value of the expires property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setExpires(String value)
	{
		this.expires = value;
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
	 * Gets the value of the base property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBase()
	{
		return base;
	}

	/**
	 * Sets the value of the base property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBase(String value)
	{
		this.base = value;
	}

	/**
	 * Gets the value of the href property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getHref()
	{
		return href;
	}

	/**
	 * Sets the value of the href property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setHref(String value)
	{
		this.href = value;
	}

	/**
	 * Gets the value of the altId property.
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

}
