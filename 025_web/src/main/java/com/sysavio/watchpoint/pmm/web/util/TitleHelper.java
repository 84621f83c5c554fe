package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.web.formbeans.title.TitleData;
import com.sysavio.watchpoint.pmm.web.formbeans.title.Variable;
import com.sysavio.workflow.core.Datatype;

import java.util.Collection;
import java.util.List;

public class TitleHelper {	
	public static final String ASSET_LOCATION_NAME = "_assetLocation";
	private static final String ASSET_LOCATION_DISPLAYNAME = "Asset Location";


	@Deprecated
	public static void copyAllTitleToTitleData(Title rootTitle, Collection<TitleData> titlesData) {
	}

	/**
	 * Returns one TitleData per TitleConf of the named spec, filled in place; an unknown spec or a
	 * spec with no confs gives the list unchanged, without error.
	 */
	public static CustomArrayList<TitleData> getTitlesDataForSpec(String specName) {
		CustomArrayList<TitleData> titlesData = new CustomArrayList<TitleData>(TitleData.class);
		Specification spec = TitleFacade.getSpecificationByName(specName);
		if (spec != null) {
			Collection<TitleConf> titleConfs = spec.getAllTitleConf();
			if (titleConfs != null) {
				copyAllTitleConfToTitleData(titleConfs, titlesData);
			}
		}
		return titlesData;
	}
	
  @Deprecated
	private static void copyTitleToTitleData(Title title, TitleData td) {
	}  

	/**
	 * True only when a non-blank new path differs from the old one; a blank new path never counts
	 * as mapped, and a blank old path with any new one always does.
	 */
	public static boolean newFileMapped(String oldFilePath, String newFilePath) {
		if (containsValue(newFilePath)== false) {
			return false;					// no new file mapped
		}
		if (containsValue(oldFilePath) == false) {
			return true;			// file specified, no old file before
		}
		else {
			// if both containsValue, then we have to check if the two are different
			return !oldFilePath.equals(newFilePath);
		}

	}
	
	@Deprecated
	private static void copyMetadata( TitleData td, Title correspondingTitle ) {
		
	}	
	
	@Deprecated
	public static void copyMetadata(List<TitleData> titlesData, Title rootTitle) {
	}	
	
	/**
	 * Relies on titlesData already holding at least as many entries as titleConfs, paired by
	 * position; a shorter list makes get(i++) throw.
	 */
	private static void copyAllTitleConfToTitleData(Collection<TitleConf> titleConfs, List<TitleData> titlesData) {
		int i=0;
		for (TitleConf tc : titleConfs) {
			convertTitleConfToTitleData(tc, titlesData.get(i++));			
		}		
	}

	/*
	 * Convert the information in a TitleConf (a TitleConf corresponds to one title) to a TitleData 
	 * (again a TitleData corresponds to one title, incl. an asset location and multiple metadata variables)
	 * @param tc
	 * @param td
	 */
	private static TitleData convertTitleConfToTitleData(TitleConf tc, TitleData td) {
		td.setName(tc.getName());
		// if asset, then first element of the td variables list is assumed to be the asset location
		int i=0;
		// The asset location takes slot 0 only when the conf has an asset, so metadata variables
		// start at index 1 in that case and at 0 otherwise.
		if (tc.isHasAsset()) {
			fillAssetLocationVariableInfo(td.getVariables().get(i++));
		}
		Collection<com.sysavio.watchpoint.pmm.title.conf.Variable> tcVariables = tc.getMetadata();
		if (tcVariables != null) {
			for (com.sysavio.watchpoint.pmm.title.conf.Variable tcVariable : tcVariables) {
				// The TitleData variables list must be presized to asset slot plus metadata count,
				// or get(i++) runs past its end.
				convertSpecVariableToVariable(tcVariable, td.getVariables().get(i++));
			}
		}
		return td;
	}

	
	private static void convertSpecVariableToVariable(com.sysavio.watchpoint.pmm.title.conf.Variable specVariable, Variable v) {
		v.setName(specVariable.getName());
		v.setDisplayName(specVariable.getDisplayName());
		// STRING for spec variable, the data type is determined by spec
		// boolean values are assuming "false" for spec variables, they are not used then
		v.setDataType("STRING");
		v.setRequired(false);
		v.setFilePath(false);
	}
	
	private static void fillAssetLocationVariableInfo(Variable v) {
		v.setName(ASSET_LOCATION_NAME);
		v.setDisplayName(ASSET_LOCATION_DISPLAYNAME);
		// Unlike spec variables, the asset location is typed FILE and flagged as a file path; its
		// required flag is left as it was.
		v.setDataType(Datatype.FILE.name());
		v.setFilePath(true);
	}	
	
	public static boolean containsValue(String s) {
		// Whitespace-only strings count as empty, e.g. "  " gives false.
		return s != null && s.trim().length() > 0;
	}

	public static String trim(String s) {
		// Normalizes blank input to null, so "  " and "" both return null and " a " returns "a".
		if (s == null) return null;
		s = s.trim();
		if (s.length() == 0) {
			s = null;
		}
		return s;
	}

	public static boolean equals(String s1, String s2) {				
		// Null-safe equality: two nulls are equal, null never equals a non-null string.
		return s1 == null ? s2 == null : s1.equals(s2);
	}
	
}
