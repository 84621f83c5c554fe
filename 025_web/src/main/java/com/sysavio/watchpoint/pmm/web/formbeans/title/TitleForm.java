package com.sysavio.watchpoint.pmm.web.formbeans.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.web.util.CustomArrayList;
import com.sysavio.watchpoint.pmm.web.util.HTMLOption;
import com.sysavio.workflow.web.formbeans.BaseForm;

import java.util.ArrayList;
import java.util.List;

/**
 * Form object that represents a title object.
 */
public class TitleForm extends BaseForm {
	
	private static final long serialVersionUID = -3096716673598687070L;

	/**
	 * Primitive long, so an unset id reads 0.
	 */
	private long id;
	private String type;
	private String assetDB;
	private String assetDBName;
	private String status;
	private String metadataLocation;
	private String externalKey;
	private String externalRefURL;
	
	/** List of title types. */
	private List<HTMLOption> types = new ArrayList<HTMLOption>();
	
	/** List of asset databases. */
	private List<HTMLOption> assetDBs = new ArrayList<HTMLOption>();
	
	/** List of title statuses. */
	private List<HTMLOption> statuses = new ArrayList<HTMLOption>();
	
	/** List of actual title data. */
	private List<TitleData> titlesData = new CustomArrayList<TitleData>(TitleData.class);	
	
	/** List of unmapped files. */
	private List<HTMLOption> unmappedFiles = new ArrayList<HTMLOption>();
	
	/**
	 * Defaults to false.
	 */
	private boolean titleDeleted;
	
	private Title title;
	
	// Bean holding title activity information.
	private TitleActivity titleActivity;
	
	/**
	 * Constructor. 
	 */
	public TitleForm(){
	}
	
	/**
	 * Gets the title id.
	 * @return long The id.
	 */
	public long getId() {
		return id;
	}

	/**
	 * Sets the title id.
	 * @param id The id
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Gets the type.
	 * @return String The type.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the title type.
	 * @param type The type.
	 */
	public void setType(String type) {
	    // Passed through trim, so blank input is stored as null. For example, "  " becomes null
	    // and " X " becomes "X". setAssetDB, setStatus and setMetadataLocation behave the same
	    // way, while assetDBName, externalKey and externalRefURL are stored as given.
	    this.type = trim(type);
	}

	/**
	 * Gets the asset database.
	 * @return String The asset database.
	 */
	public String getAssetDB() {
		return assetDB;
	}

	/**
	 * Sets the asset database id.
	 * @param assetDB The asset database id
	 */
	public void setAssetDB(String assetDB) {
		this.assetDB = trim(assetDB);
	}
	
	/**
	 * Returns true if this is attached to an asset db;  false otherwise.
	 * @return True if this is attached to an asset db;  false otherwise.
	 */
	public boolean getHasAssetDB() {
		// True only for a non-empty value. setAssetDB already turns blank input into null.
		return (this.assetDB != null && this.assetDB.length() > 0);
	}
	
	/**
	 * Gets the asset database name.
	 * @return String The asset database name.
	 */
	public String getAssetDBName() {
		return assetDBName;
	}

	public void setAssetDBName(String assetDBName) {
		this.assetDBName = assetDBName;
	}

	/**
	 * Gets the status.
	 * @return String The status.
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Sets the status.
	 * @param status The status.
	 */
	public void setStatus(String status) {
		this.status = trim(status);
	}

	/**
	 * Gets the types.
	 * @return List The types.
	 */
	public List<HTMLOption> getTypes() {
		return types;
	}

	/**
	 * Sets the types.
	 * @param types The types.
	 */
	public void setTypes(List<HTMLOption> types) {
		this.types = types;
	}

	/**
	 * Gets the statuses.
	 * @return List The statuses.
	 */
	public List<HTMLOption> getStatuses() {
		return statuses;
	}

	/**
	 * Sets the statuses.
	 * @param statuses The statuses.
	 */
	public void setStatuses(List<HTMLOption> statuses) {
		this.statuses = statuses;
	}

	/**
	 * Gets the titles data.
	 * @return List The titles data.
	 */
	public List<TitleData> getTitlesData() {
		return titlesData;
	}

	/**
	 * Sets the titles data.
	 * @param titlesData The List of TitleData.
	 */
	public void setTitlesData(List<TitleData> titlesData) {
		this.titlesData = titlesData;
	}


	/**
	 * Gets the location of metadata.
	 * @return String The location of metadata.
	 */
	public String getMetadataLocation() {
		return metadataLocation;
	}

	/**
	 * Sets the metadata location.
	 * @param metadataLocation The location of metadata.
	 */
	public void setMetadataLocation(String metadataLocation) {
		this.metadataLocation = trim(metadataLocation);
	}

	/**
	 * Gets the list of unmapped files.
	 * @return List The list of unmapped files.
	 */
	public List<HTMLOption> getUnmappedFiles() {
		return unmappedFiles;
	}

	/**
	 * Sets the list of unmapped files.
	 * @param unmappedFiles The list of unmapped files.
	 */
	public void setUnmappedFiles(List<HTMLOption> unmappedFiles) {
		this.unmappedFiles = unmappedFiles;
	}
	
	/**
	 * Gets the asset databases.
	 * @return List The asset databases.
	 */
	public List<HTMLOption> getAssetDBs() {
		return assetDBs;
	}

	/**
	 * Sets the asset databases;
	 * @param assetDBs The asset databases.
	 */
	public void setAssetDBs(List<HTMLOption> assetDBs) {
		this.assetDBs = assetDBs;
	}

	
	/**
	 * Gets the TitleData for the requested key name. 
	 * @param name The key name to retrieve the value for.
	 * @return TitleData The TitleData.
	 */
	public TitleData getTitleData(String name) {
		// Returns the first entry whose name equals the argument, or null when nothing matches or
		// the list is null. Each entry must have a non-null name, since equals is called on it.
		TitleData td = null;
		if (titlesData != null) {
			for (TitleData t:titlesData) {
				if (t.getName().equals(name)) {
					td = t;
					break;
				}
			}
		}
		return td;
	}
	
	/**
	 * Adds to the list of TitleData.
	 * @param td The TitleData.
	 */
	public void addTitleData(TitleData td) {
		// Recreates the list after setTitlesData(null). The new list is a plain ArrayList rather
		// than the CustomArrayList the field starts with.
		if (titlesData == null) {
			titlesData = new ArrayList<TitleData>();
		}
		titlesData.add(td);
	}
	
	/**
	 * Adds a title type.  Creates the internal array list if it does not yet exist.
	 * @param type
	 */
	public void addType(HTMLOption type) {
		if (this.types == null) {
			this.types = new ArrayList<HTMLOption>();
		}
		this.types.add(type);
	}
	
	/**
	 * Adds a title status.  Creates the internal array list if it does not yet exist.
	 * @param status
	 */
	public void addStatus(HTMLOption status) {
		if (this.statuses == null) {
			this.statuses = new ArrayList<HTMLOption>();
		}
		this.statuses.add(status);
	}
	
	
	/**
	 * Adds an unmapped file to the collection.
	 * @param filePath
	 */
	public void addUnmappedFile(String filePath) {
		if (this.unmappedFiles == null) {
			this.unmappedFiles = new ArrayList<HTMLOption>();
		}
		// Each path becomes an HTMLOption built from the path alone.
		this.unmappedFiles.add(new HTMLOption(filePath));
	}
	
	/**
	 * Adds an asset db to the collection.
	 * @param assetDB
	 */
	public void addAssetDB(HTMLOption assetDB) {
		if (this.assetDBs == null) {
			this.assetDBs = new ArrayList<HTMLOption>();
		}
		this.assetDBs.add(assetDB);
	}
	
	/**
	 * Returns true if the status is approved;  false otherwise.
	 * @return True if the status is approved;  false otherwise.
	 */
	public boolean isStatusApproved() {
		boolean isApp = false;

		// A null or blank status counts as not approved.
		if (this.status != null 
				&& this.status.trim().length() > 0) {
			// valueOf requires the status to match a TitleStatus constant name exactly, including
			// case. Any other value throws IllegalArgumentException.
			if (TitleStatus.valueOf(this.status) == TitleStatus.APPROVED) {
				isApp = true;
			}
		}
		
		return isApp;
	}
	
	/**
	 * Returns true if this title can be edited;  false otherwise.
	 * @return True if this title can be edited;  false otherwise.
	 */
	public boolean isEditable() {
		// Editable only when no asset database is attached and the status is not APPROVED. It
		// inherits the valueOf rule from isStatusApproved.
		return ((! this.getHasAssetDB()) && (! this.isStatusApproved()));
	}

	public String getExternalKey() {
		return externalKey;
	}

	public void setExternalKey(String extenalKey) {
		this.externalKey = extenalKey;
	}

	public String getExternalRefURL() {
		return externalRefURL;
	}
	
	public void setExternalRefURL(String externalRefURL) {
		this.externalRefURL = externalRefURL;
	}
	
	/**
	 * Trims the given string, returning null for null or blank input.
	 * @param s
	 * @return
	 */
	private String trim(String s) {
		// Maps null and whitespace-only input to null and otherwise strips surrounding whitespace.
		// For example, "\t" gives null and "a b " gives "a b".
		String result = null;
		
		if (s == null) {
			result = null;
		} else {
			result = s.trim();
			if (result.length() == 0) {
				result = null;
			}
		}
		
		return result;
	}

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	public boolean getTitleDeleted() {
		return titleDeleted;
	}

	public void setTitleDeleted(boolean titleDeleted) {
		this.titleDeleted = titleDeleted;
	}

	public TitleActivity getTitleActivity() {
		return titleActivity;
	}

	public void setTitleActivity(TitleActivity titleActivity) {
		this.titleActivity = titleActivity;
	}
	
	
}
