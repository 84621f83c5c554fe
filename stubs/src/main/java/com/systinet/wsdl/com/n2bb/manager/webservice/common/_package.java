/* Stand-in for the generated SOAP client of the outside scheduler service (its WSDL is missing): called members only. */
package com.systinet.wsdl.com.n2bb.manager.webservice.common;

/** A package known to the scheduler: its id and the asset it holds. */
public class _package implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private AssetInfo assetInfo;

	public _package() {
	}

	public _package(Long id, AssetInfo assetInfo) {
		this.id = id;
		this.assetInfo = assetInfo;
	}

	public Long getId() {
		return id;
	}

	public AssetInfo getAssetInfo() {
		return assetInfo;
	}
}
