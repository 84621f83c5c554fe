package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AvailsType", propOrder = { "avail" })
public class AvailsType {

	@XmlElement(name = "Avail")
	protected List<AvailType> avail;

	/**
	 * Gets the value of the avail property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the avail property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getAvail().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link AvailType }
	 *
	 *
	 */
	public List<AvailType> getAvail() {
		// The list is created on first call, so callers never get null. An XML document with no
		// Avail elements leaves the field null until this runs, and an empty list marshals to
		// nothing.
		if (avail == null) {
			avail = new ArrayList<AvailType>();
		}
		return this.avail;
	}

}
