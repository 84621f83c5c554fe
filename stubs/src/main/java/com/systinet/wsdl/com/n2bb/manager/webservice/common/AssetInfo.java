/* Stand-in for the generated SOAP client of the outside scheduler service (its WSDL is missing): called members only. */
package com.systinet.wsdl.com.n2bb.manager.webservice.common;

public class AssetInfo implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String assetID;
	private String providerID;
	private Integer versionMajor;
	private Integer versionMinor;

	public AssetInfo() {
	}

	public AssetInfo(String assetID, String providerID, Integer versionMajor, Integer versionMinor) {
		this.assetID = assetID;
		this.providerID = providerID;
		this.versionMajor = versionMajor;
		this.versionMinor = versionMinor;
	}

	public String getAssetID() {
		return assetID;
	}

	public String getProviderID() {
		return providerID;
	}

	public Integer getVersionMajor() {
		return versionMajor;
	}

	public Integer getVersionMinor() {
		return versionMinor;
	}
}
