package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.spec.IIdentifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the spec handlers of specifications whose documents hold one title each.
 */
public abstract class SingleTitleSpecHandler extends SpecHandlerBase {

	/**
	 * The identifier of the specification (getIdentifier) valued from the asset: each spec
	 * identifier takes the value of the asset's field at its TTV xpath, or null where the asset has
	 * no such field.
	 */
	@Override
	public IIdentifier extractId(Asset asset) {
		IdentifierBase identifier = getIdentifier();
		Map<String, String> values = new HashMap<String, String>();
		for (Map.Entry<String, String> path : identifier.getTTVPaths().entrySet()) {
			Field field = asset.getFirstField(path.getValue());
			values.put(path.getKey(), field != null ? field.getValue() : null);
		}
		identifier.setSpecIdentifiers(values);
		return identifier;
	}
}
