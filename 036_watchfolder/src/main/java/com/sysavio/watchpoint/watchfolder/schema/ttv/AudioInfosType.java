package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AudioInfosType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AudioInfosType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AudioInfo" type="{}AudioType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AudioInfosType", propOrder = {
    "audioInfo"
})
public class AudioInfosType {

    // One AudioType per AudioInfo element, in document order. This is the multi-entry counterpart
    // to the single Audio field in AudioFieldTypes.
    @XmlElement(name = "AudioInfo")
    protected List<AudioType> audioInfo;

    /**
     * Gets the value of the audioInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the audioInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAudioInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AudioType }
     * 
     * 
     */
    public List<AudioType> getAudioInfo() {
        // Built on first call, so this never returns null. An empty list marshals to no AudioInfo
        // elements.
        if (audioInfo == null) {
            audioInfo = new ArrayList<AudioType>();
        }
        return this.audioInfo;
    }

}
