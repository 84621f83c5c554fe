package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Reusable Terms/Conditions complex type
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TermsType", propOrder = {
		"term"
})
public class TermsType {
	@XmlElement(name = "Term")
	protected List<TermType> term;

	/**
	 * Gets the value of the term property.
	 * 
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the term property.
	 * 
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getTerm().add(newItem);
	 * </pre>
	 * 
	 * 
	 * Objects of the following type(s) are allowed in the list {@link TermType }
	 * 
	 * 
	 */
	public List<TermType> getTerm() {
		// Created lazily so callers never get null. No Term elements yields an empty list.
		if (term == null) {
			term = new ArrayList<TermType>();
		}
		// A live list with no setter, so add or remove through this reference. Entries keep the
		// order they had in the document.
		return this.term;
	}

}
