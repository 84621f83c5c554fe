/* Stand-in for the spec handler of the partner specification plug-in CableLabs VOD 1.1 (ADI), which ships apart
 * from this code: documents with the root element ADI, translated to and from the ECMF document by the
 * plug-in's XSL (plugins/content/com.sysavio.metadata.cl11). A package, and each asset of it, is identified by
 * its AMS Provider_ID and Asset_ID, which the translation writes to the ECMF fields of getTTVPaths. */
package com.sysavio.metadatamanager.specimpl.cl11;

import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.SingleTitleNewSpecHandler;

import java.util.HashMap;
import java.util.Map;

public class CL11SpecHandler extends SingleTitleNewSpecHandler {

	public CL11SpecHandler() {
		this.rootElementName = "ADI";
	}

	@Override
	public IdentifierBase getIdentifier() {
		PackageId id = new PackageId();
		id.setSearchService(searchService);
		return id;
	}

	/** The AMS Provider_ID and Asset_ID of an ADI asset. */
	public static class PackageId extends IdentifierBase {

		private static final long serialVersionUID = 1L;

		private Map<String, String> specIdentifiers = new HashMap<String, String>();

		@Override
		public Map<String, String> getSpecIdentifiers() {
			return specIdentifiers;
		}

		@Override
		public void setSpecIdentifiers(Map<String, String> specIdentifiers) {
			this.specIdentifiers = specIdentifiers;
		}

		@Override
		public Map<String, String> getTTVPaths() {
			Map<String, String> paths = new HashMap<String, String>();
			paths.put("Provider_ID", "/Fields/ProviderInfo/Identifier/Id");
			paths.put("Asset_ID", "/Fields/Identifier/Id");
			return paths;
		}

		@Override
		public boolean isValidIdentifier() {
			return isSet(specIdentifiers.get("Provider_ID")) && isSet(specIdentifiers.get("Asset_ID"));
		}

		private static boolean isSet(String value) {
			return value != null && !value.isEmpty();
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof PackageId && specIdentifiers.equals(((PackageId) obj).specIdentifiers);
		}

		@Override
		public int hashCode() {
			return specIdentifiers.hashCode();
		}
	}
}
