package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Superclass complex type for all asset types: videos, VOI and controlling asset
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TitleAssetType", propOrder = {
		"file",
		"fields",
		"unparsableFields"
})
public class TitleAssetType {
	// Unlike the other types here, propOrder fixes the sequence File, Fields, UnparsableFields,
	// and changing it changes the element order written.
	@XmlElement(name = "File")
	protected List<FileType> file;

	@XmlElement(name = "Fields")
	protected TitleFieldTypes fields;

	@XmlElement(name = "UnparsableFields")
	protected UnparsableFieldsType unparsableFields;

	// assetId and originalAssetId are XML attributes, not child elements. As BigInteger they parse
	// any integer size, and both are null when the attribute is missing.
	@XmlAttribute(name = "assetId")
	protected BigInteger assetId;

	@XmlAttribute(name = "originalAssetId")
	protected BigInteger originalAssetId;

	/**
	 * Gets the value of the file property.
	 * 
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the file property.
	 * 
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getFile().add(newItem);
	 * </pre>
	 * 
	 * 
	 * Objects of the following type(s) are allowed in the list {@link FileType }
	 * 
	 * 
	 */
	public List<FileType> getFile() {
		// Created on first call so callers never see null. The returned list is live, so additions
		// are marshalled as further File elements.
		if (file == null) {
			file = new ArrayList<FileType>();
		}
		return this.file;
	}

	/**
	 * All normalized white-listed and acceptable fields of the asset
	 * 
	 * @return
	 *         possible object is {@link TitleFieldTypes }
	 * 
	 */
	public TitleFieldTypes getFields() {
		return fields;
	}

	/**
	 * Sets the value of the fields property.
	 * 
	 * @param value
	 *        allowed object is {@link TitleFieldTypes }
	 * 
	 */
	public void setFields(TitleFieldTypes value) {
		this.fields = value;
	}

	/**
	 * All ignored/unrecognized fields, for keeping record of them
	 * 
	 * @return
	 *         possible object is {@link UnparsableFieldsType }
	 * 
	 */
	public UnparsableFieldsType getUnparsableFields() {
		// Null unless the document held UnparsableFields. Fields and UnparsableFields are
		// independent and may both be present.
		return unparsableFields;
	}

	/**
	 * Sets the value of the unparsableFields property.
	 * 
	 * @param value
	 *        allowed object is {@link UnparsableFieldsType }
	 * 
	 */
	public void setUnparsableFields(UnparsableFieldsType value) {
		this.unparsableFields = value;
	}

	/**
	 * Gets the value of the assetId property.
	 * 
	 * @return
	 *         possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getAssetId() {
		return assetId;
	}

	/**
	 * Sets the value of the assetId property.
	 * 
	 * @param value
	 *        allowed object is {@link BigInteger }
	 * 
	 */
	public void setAssetId(BigInteger value) {
		this.assetId = value;
	}

	/**
	 * Gets the value of the originalAssetId property.
	 * 
	 * @return
	 *         possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getOriginalAssetId() {
		return originalAssetId;
	}

	/**
	 * Sets the value of the originalAssetId property.
	 * 
	 * @param value
	 *        allowed object is {@link BigInteger }
	 * 
	 */
	public void setOriginalAssetId(BigInteger value) {
		this.originalAssetId = value;
	}

}
