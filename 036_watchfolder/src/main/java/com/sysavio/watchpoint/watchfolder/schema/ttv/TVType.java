package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * GEMX TV INI fields
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TVType", propOrder = {

})
public class TVType {
	// Fields are bound directly by these element names, and the empty propOrder allows any element
	// order.
	@XmlElement(name = "Authority")
	protected String authority;

	// SeriesId and ProgramId are IdentifierType, while Authority and ShowType are plain strings.
	// Each is null when its element is missing.
	@XmlElement(name = "SeriesId")
	protected IdentifierType seriesId;

	// Unlike the String ProgramId of TSTVType, this one is an IdentifierType, so values cannot be
	// copied across directly.
	@XmlElement(name = "ProgramId")
	protected IdentifierType programId;

	@XmlElement(name = "ShowType")
	protected String showType;

	/**
	 * Gets the value of the authority property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getAuthority() {
		return authority;
	}

	/**
	 * Sets the value of the authority property.
	 * 
	 * @param value
	 *        allowed object is {@link String }
	 * 
	 */
	public void setAuthority(String value) {
		this.authority = value;
	}

	/**
	 * Gets the value of the seriesId property.
	 * 
	 * @return
	 *         possible object is {@link IdentifierType }
	 * 
	 */
	public IdentifierType getSeriesId() {
		return seriesId;
	}

	/**
	 * Sets the value of the seriesId property.
	 * 
	 * @param value
	 *        allowed object is {@link IdentifierType }
	 * 
	 */
	public void setSeriesId(IdentifierType value) {
		this.seriesId = value;
	}

	/**
	 * Gets the value of the programId property.
	 * 
	 * @return
	 *         possible object is {@link IdentifierType }
	 * 
	 */
	public IdentifierType getProgramId() {
		return programId;
	}

	/**
	 * Sets the value of the programId property.
	 * 
	 * @param value
	 *        allowed object is {@link IdentifierType }
	 * 
	 */
	public void setProgramId(IdentifierType value) {
		this.programId = value;
	}

	/**
	 * Gets the value of the showType property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getShowType() {
		return showType;
	}

	/**
	 * Sets the value of the showType property.
	 * 
	 * @param value
	 *        allowed object is {@link String }
	 * 
	 */
	public void setShowType(String value) {
		this.showType = value;
	}

}
