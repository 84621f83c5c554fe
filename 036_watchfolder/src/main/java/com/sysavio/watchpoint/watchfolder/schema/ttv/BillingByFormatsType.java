package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BillingByFormatsType", propOrder = { "billingByFormat" })
public class BillingByFormatsType {

	// required means the schema expects at least one BillingByFormat. The getter still returns an
	// empty list when none were read, so callers cannot rely on the list being non-empty.
	@XmlElement(name = "BillingByFormat", required = true)
	protected List<BillingByFormatType> billingByFormat;

	/**
	 * Gets the value of the billingByFormat property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the billingByFormat property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getBillingByFormat().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link BillingByFormatType }
	 *
	 *
	 */
	public List<BillingByFormatType> getBillingByFormat() {
		// The list is created on first call, so callers never get null, even for input that lacks
		// the required elements.
		if (billingByFormat == null) {
			billingByFormat = new ArrayList<BillingByFormatType>();
		}
		return this.billingByFormat;
	}

}
