/*
 * JAXB binding for a metadata root element holding a required, ordered list of asset elements.
 * Field access lets JAXB read and write the asset field directly, bypassing the getter.
 */
package com.sysavio.content.contentclass.jaxb.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "asset" })
@XmlRootElement(name = "metadata")
public class Metadata {

	@XmlElement(required = true)
	protected List<AssetType> asset;
	
	// The list is created on first call and the same instance is returned afterwards, so callers
	// add assets to it directly; it is never null.
	public List<AssetType> getAsset() {
        if (asset == null) {
            asset = new ArrayList<AssetType>();
        }
        return this.asset;
    }
}
