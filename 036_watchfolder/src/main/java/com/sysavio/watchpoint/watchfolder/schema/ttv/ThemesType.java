package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex: categories/themes of content
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ThemesType", propOrder = {
		"theme"
})
public class ThemesType {
	@XmlElement(name = "Theme")
	protected List<ThemeType> theme;

	/**
	 * Gets the value of the theme property.
	 * 
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the theme property.
	 * 
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getTheme().add(newItem);
	 * </pre>
	 * 
	 * 
	 * Objects of the following type(s) are allowed in the list {@link ThemeType }
	 * 
	 * 
	 */
	public List<ThemeType> getTheme() {
		// Created on first call so the result is never null. No Theme elements gives an empty
		// list, not null.
		if (theme == null) {
			theme = new ArrayList<ThemeType>();
		}
		// A live list, so changes here are what gets marshalled, and there is no setter to swap
		// it.
		return this.theme;
	}

}
