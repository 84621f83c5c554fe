/*
 * Plain holder for one asset type and lookup key pair parsed from a line of the lookup key file.
 */
package com.sysavio.content.lookupkey;

public class ConfigFileEntry {
	public String assetType;
	public String lookupKey;
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[assetType=" + assetType + ", ");
		b.append("lookupKey=" + lookupKey + "]");
		return b.toString();
	}
}
