package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for MediaPointsType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MediaPointsType", propOrder = { "mediaPoint"
})
public class MediaPointsType
{

	// Each repeated MediaPoint element is appended in document order, and duplicates are kept.
	@XmlElement(name = "MediaPoint")
	protected List<MediaPointType> mediaPoint;

	/**
	 * Gets the value of the mediaPoint property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getMediaPoint().add(newItem);
	 * </pre>
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link MediaPointType }
	 * 
	 * 
	 */
	public List<MediaPointType> getMediaPoint()
	{
		// The list is created on first access, so callers never see null. It is the live list, so
		// additions are marshalled, and an empty list writes no MediaPoint elements.
		if (mediaPoint == null)
		{
			mediaPoint = new ArrayList<MediaPointType>();
		}
		return this.mediaPoint;
	}

}
