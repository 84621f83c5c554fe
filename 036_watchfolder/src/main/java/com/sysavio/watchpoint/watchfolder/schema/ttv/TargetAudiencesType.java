package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Reusable Target Audiences complex type
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TargetAudiencesType", propOrder = {
		"targetAudience"
})
public class TargetAudiencesType {
	@XmlElement(name = "TargetAudience")
	protected List<String> targetAudience;

	/**
	 * Gets the value of the targetAudience property.
	 * 
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the targetAudience property.
	 * 
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getTargetAudience().add(newItem);
	 * </pre>
	 * 
	 * 
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public List<String> getTargetAudience() {
		// Created on first access so callers never see null. An absent TargetAudience element and
		// an empty list look the same to callers.
		if (targetAudience == null) {
			targetAudience = new ArrayList<String>();
		}
		// Returns the live list, so edits change what is marshalled, and there is no setter to
		// replace it.
		return this.targetAudience;
	}

}
