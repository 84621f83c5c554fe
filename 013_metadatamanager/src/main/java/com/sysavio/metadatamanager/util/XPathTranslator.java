package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.util.binder.AssetType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XPathTranslator {
	
	//TNS XPATH is the pattern like "/tns:<string>"
	private static final String TNS_STR = "/tns:";
	
	public enum XPathType {TTV_XPATH, ECMF_XPATH, ALIAS};
	
	public void setPathForAllAssets(Asset rootAsset) {
		setAssetPath(rootAsset, null);		
	}
	
	public XPathType getType(String xPath) {
		// Any path containing "/tns:" is treated as TTV; otherwise any slash means ECMF, and no
		// slash at all means an alias.
		if (xPath.contains(TNS_STR))
		   return XPathType.TTV_XPATH;
		else if (xPath.contains("/"))
		   return XPathType.ECMF_XPATH;
		else 
		   return XPathType.ALIAS;
	}
	
	public String translateTTVtoECMF(String ttvXPath) {
		String ecmfXPath = null;
		
		Map<String, String> ecmfXpathLookUp = XPathMappingReader.getInstance().getEcmfXpathLookUp();
		String lookUpPath = ecmfXpathLookUp.get(ttvXPath.trim());
		if (lookUpPath != null) {
			ecmfXPath = lookUpPath;
		} else {
			// Without a mapping entry, "/tns:A/tns:B" becomes "/A/B".
			ecmfXPath = ttvXPath.replaceAll(TNS_STR, "/");		
		}
		return ecmfXPath;
	}
	
	public String translateECMFtoTTV(String ecmfXPath) {
		String ttvXPath = null;
		
		Map<String, String> ttvXpathLookUp = XPathMappingReader.getInstance().getTtvXpathLookUp();
		String lookUpPath = ttvXpathLookUp.get(ecmfXPath.trim());
		
		if (lookUpPath != null) {
			ttvXPath = lookUpPath;
		} else {
		   // An attribute step is kept unprefixed: "/A/@x" becomes "/tns:A/@x", while "/A/B"
		   // becomes "/tns:A/tns:B".
		   int n = ecmfXPath.lastIndexOf("/@");
		   if (n>=0) {
			  String attrName = ecmfXPath.substring(n+2);
			  String elementPath = ecmfXPath.substring(0, n);
			  StringBuilder b = new StringBuilder(elementPath.replaceAll("/", TNS_STR));
			  ttvXPath = b.append("/@"+attrName).toString();
		   }
		   else
			 ttvXPath = ecmfXPath.replaceAll("/", TNS_STR);		
		}
		
		return ttvXPath;
	}
	
	/**
	 *  Recursively translates TNSPACE XPATH's of all fields in 
	 *  the asset to ECMF XPath's using XPathMapping.dat and dynamic translation.
	 *  
	 *  It also sets asset's absolute path as required by ECMF
	 *  before translating.
	 */
	public void translateTTVtoECMF(Asset asset) {
		if (asset == null)
			return;
		
		//set asset path before translating
		String assetPath = asset.getPath();		
		// Paths are computed from the root so that every asset in the tree gets a consistent
		// absolute path before fields are translated.
		if (assetPath == null || assetPath.isEmpty()) {
			Asset rootAsset = asset.getRoot();
			if (rootAsset == null)
				rootAsset = asset;
			setPathForAllAssets(rootAsset);
			assetPath = asset.getPath();
		}
		
		List<Field> fields = asset.getFields();
		for (Field field:fields) {
			translateTTVtoECMF(field);
		}		
		
		for (Relation r:asset.getRelations()) {
			translateTTVtoECMF(r.getTargetAsset());
		}
		
	}
	
	
	/**
	 * Recursively translates ECMF XPath's of all fields in the asset to TNSPACE XPATH's
	 * using XPathMapping.dat and dynamic translation.
	 */
	public void translateECMFtoTTV(Asset asset) {
		if (asset == null)
			return;
		
		List<Field> fields = asset.getFields();
		
		for (Field field:fields) {
			translateECMFtoTTV(field);
		}
		
		for (Relation r:asset.getRelations()) {
			translateECMFtoTTV(r.getTargetAsset());
		}
	}
	
	/**
	 * Translates aliased field path for CMSfielddefinition to ECMF path.
	 */
	public String translateAliastoECMF(String alias) {
		StringBuilder b = new StringBuilder("/Fields/");
		return b.append(alias.replaceAll("[.]", "/")).toString();
	}
	
	/**
	 * Recursively sets asset's absolute path.
	 * 
	 * It is required by ECMF.
	 */
	private void setAssetPath(Asset asset, Asset parentAsset) {
		if (asset != null) {
			// An asset without a type, and its whole subtree, keeps its current path.
			if (asset.getType() == null)
				return;
			
			// AssetType.valueOf throws IllegalArgumentException for a type string that is not an
			// enum constant.
			String assetType = AssetType.valueOf(asset.getType()).toString();
			
			if (parentAsset != null)
				asset.setPath(parentAsset.getPath() + "/" + assetType);
			else 
				asset.setPath("/" + assetType);

			for (Relation r : asset.getRelations()) {
				setAssetPath(r.getTargetAsset(), asset);
			}
		}
	}
	
	
	private boolean requiresChangeInIndicesForLookUpXpath(String ecmfXpath) {	
		
		// These two paths keep their indices unchanged in both translation directions.
		if (ecmfXpath.endsWith("Review/Language/@value")) {
			return false;
		}
		
		if (ecmfXpath.endsWith("TrickModeRestrictions/TrickModeRestriction")) {
			return false;
		}
		
		return true;
	}
	
	public void translateTTVtoECMF(Field field) {
		
		String ecmfXPath = null;
		
		Map<String, String> ecmfXpathLookUp = XPathMappingReader.getInstance().getEcmfXpathLookUp();
		String ttvXPath = field.getTtvXPath();
		
		String lookUpPath = ecmfXpathLookUp.get(ttvXPath.trim());
		if (lookUpPath != null) {
			ecmfXPath = lookUpPath;
			
			// For these paths only the XPath is replaced; the field's indices are left as they
			// are.
			if (!requiresChangeInIndicesForLookUpXpath(ecmfXPath)) {
				field.setTtvXPath(ecmfXPath);
				return;
			}
			
			List<Integer> newIndices = new ArrayList<Integer>();		
			//reset the indices

			if (!ttvXPath.startsWith("/tns:Fields/tns:TTVId")) {
				List<Integer> indices = field.getIndices();
				
				// Rating paths need at least three source indices; e.g. [a,b,r] becomes
				// [1,1,1,r,1].
				if (ecmfXPath.endsWith("RatingValue/Value") || ecmfXPath.endsWith("RatingValue/System")) {
					//set commonly indices to 1
					for (int i=0; i<3; i++) {
						newIndices.add(new Integer(1));
					}
					
					//set Ratings index to the value in TTVpath
				    newIndices.add(indices.get(2));
				    
				    //set last index for value or system path
				    newIndices.add(new Integer(1));
				}else if (ecmfXPath.startsWith("/Fields/Video/AudioInfos")) {
					//set first 3 indices for AudioInfos path
					for (int i=0; i<3 ; i++) 
						newIndices.add(new Integer(1));
					
					//set rest of indices from the ttvpath
					for (int i = 1; i < indices.size(); i++) {
						newIndices.add(indices.get(i));
					}
				} else if  (ecmfXPath.endsWith("Asset/Id")) {
					//reuse previous index values for Asset/Id fields
					//as for these fields alias or ttvpath contains index values incorrectly.					
				    for (int i=0; i < 4; i++)
			    	   newIndices.add(indices.get(i));
				} else if (ecmfXPath.endsWith("Size/height") ||
						   ecmfXPath.endsWith("Size/width")) {
					//following two indices are fixed for Size mappings
					newIndices.add(indices.get(0));
					newIndices.add(new Integer(1));
				
					//reuse the indexs from alias for Size mapping	
					newIndices.add(indices.get(1));
			
					//set last index constant
					newIndices.add(new Integer(1));
				}else {
					//set following index constant.
					newIndices.add(new Integer(1));				
					
					//set rest of index from alias.
					for (int i = 0; i < indices.size(); i++) {
						newIndices.add(indices.get(i));
					}
				} 
			}
			field.setIndices(newIndices);
		} else {
			ecmfXPath = ttvXPath.replaceAll(TNS_STR, "/");					
		}
		field.setTtvXPath(ecmfXPath);
	}
	
	
	public void translateECMFtoTTV(Field field) {

		String ttvXPath = null;

		Map<String, String> ttvXpathLookUp = XPathMappingReader.getInstance()
				.getTtvXpathLookUp();
		String ecmfXPath = field.getTtvXPath();
		String lookUpPath = ttvXpathLookUp.get(ecmfXPath.trim());

		if (lookUpPath != null) {
			ttvXPath = lookUpPath;

			if (!requiresChangeInIndicesForLookUpXpath(ecmfXPath)) {
				field.setTtvXPath(ttvXPath);
				return;
			}

			List<Integer> newIndices = new ArrayList<Integer>();
			// reset the indices
			if (!ecmfXPath.endsWith("@assetId")) {

				List<Integer> indices = field.getIndices();

				if (ecmfXPath.endsWith("RatingValue/Value")
						|| ecmfXPath.endsWith("RatingValue/System")) {
					// set first two indices for Rating Values
					for (int i = 0; i < 2; i++) {
						newIndices.add(new Integer(1));
					}

					// set Ratings index to the value in ECMFPath from ECMFindex 4 
					newIndices.add(indices.get(3));
				} else if (ecmfXPath.startsWith("/Fields/Video/AudioInfos")) {
					// set first 1 index for path
					newIndices.add(new Integer(1));

					// set rest of indices from the indices in ECMFPath from index 4 on
					for (int i = 3; i < indices.size(); i++) {
						newIndices.add(indices.get(i));
					}
				} else if (ecmfXPath.endsWith("Asset/Id")) {
					// just reset indices for Asset/Id fields
					// as for these fields alias or ttvpath contains index values
					// incorrectly.
					for (int i = 0; i < 5; i++)
						newIndices.add(new Integer(1));
				} else if (ecmfXPath.endsWith("Size/height")
						|| ecmfXPath.endsWith("Size/width")) {
					
					//following two indices are dynamic for Size mappings
					//get indices from ECMFxpath index 1 and 3
					newIndices.add(indices.get(0));
					newIndices.add(indices.get(2));									
				} else {
					// set rest of index from alias.
					for (int i = 1; i < indices.size(); i++) {
						newIndices.add(indices.get(i));
					}
				}
			} else {
				// set first 3 indices for assetId path
				for (int i = 0; i < 3; i++) {
					newIndices.add(new Integer(1));
				}
			}
			field.setIndices(newIndices);
		} else {
			int n = ecmfXPath.lastIndexOf("/@");
			if (n >= 0) {
				String attrName = ecmfXPath.substring(n + 2);
				String elementPath = ecmfXPath.substring(0, n);
				StringBuilder b = new StringBuilder(elementPath.replaceAll("/",
						TNS_STR));
				ttvXPath = b.append("/@" + attrName).toString();
			} else
				ttvXPath = ecmfXPath.replaceAll("/", TNS_STR);
		}
		field.setTtvXPath(ttvXPath);	
	}

}
