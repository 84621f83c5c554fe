package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for metadata complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "metadata", propOrder = { "ecmfSpec"
})
public class Metadata
{

	@XmlElement(name = "ECMFSpec")
	protected ECMFSpecComplexType ecmfSpec;

	/**
	 * Getter for ecmfSpec.
	 * 
	 * @return possible object is {@link ECMFSpecComplexType }
	 * 
	 */
	public ECMFSpecComplexType getECMFSpec()
	{
		// Unlike the other getters, this one never returns null. It creates and stores an empty
		// ECMFSpecComplexType, so just reading the property makes an empty ECMFSpec element appear
		// on the next marshal; setECMFSpec(null) drops it again.
		if (ecmfSpec == null)
		{
			ecmfSpec = new ECMFSpecComplexType();
		}
		return ecmfSpec;
	}

	/**
	 * Setter for ecmfSpec.
	 * 
	 * @param ecmfSpec
	 *            allowed object is {@link ECMFSpecComplexType }
	 */
	public void setECMFSpec(ECMFSpecComplexType ecmfSpec)
	{
		this.ecmfSpec = ecmfSpec;
	}

}
