package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AwardsType", propOrder = { "award" })
public class AwardsType {

	@XmlElement(name = "Award")
	protected List<AwardType> award;

	/**
	 * Gets the value of the award property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the award property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getAward().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link AwardType }
	 *
	 *
	 */
	public List<AwardType> getAward() {
		// The list is created on first call, so callers never get null. Without Award elements the
		// field stays null until this runs, and an empty list marshals to no elements.
		if (award == null) {
			award = new ArrayList<AwardType>();
		}
		return this.award;
	}

}
