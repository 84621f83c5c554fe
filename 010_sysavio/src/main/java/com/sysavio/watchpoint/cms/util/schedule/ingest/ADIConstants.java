package com.sysavio.watchpoint.cms.util.schedule.ingest;

//ALL constants that relate to the ADI fileformat should be in this class. This class contains all the strings
//required to parse the ADI file.

public class ADIConstants {


	/*
	 * ASSET CLASS VALUES
	 */
	public static final String TITLE_ASSET_CLASS = "title";
	/**
	 * Asset class values are compared against the Asset_Class attribute read from AMS elements.
	 */
	public static final String MOVIE = "movie";
	public static final String PREVIEW = "preview";
	public static final String POSTER = "poster";
	public static final String BOXCOVER = "boxcover";
	public static final String PACKAGE = "package";
	


	//the tag of the root element in the  ADI file
	public static String ADI_ELEMENT="ADI";
	/*
	 * METADATA ELEMENT - THIS ELEMENT HAS TWO CHILD ELEMENTS
	 */
		public static String METADATA_ELEMENT="Metadata";
			/**
			 * Indentation mirrors nesting in the ADI file: App_Data and AMS are children of
			 * Metadata, and the attribute names below belong to them.
			 */
			public static String APP_DATA_ELEMENT="App_Data";
				public static String CREATION_DATE_ATTR="Creation_Date";
			public static String AMS_ELEMENT="AMS";
				public static String AMS_ASSET_CLASS_ATTR="Asset_Class";
				public static String AMS_ASSET_ID_ATTR="Asset_ID";
				public static String AMS_ASSET_NAME_ATTR="Asset_Name";
				public static String AMS_ASSET_DESCRIPTION_ATTR="Description";
				public static String AMS_PRODUCT_ATTR="Product";
				public static String AMS_PROVIDER_ATTR="Provider";
				public static String AMS_PROVIDERID_ATTR="Provider_ID";
				/**
				 * Verb, Version_Major and Version_Minor are read as attributes of the AMS element,
				 * not as App_Data name/value pairs.
				 */
				public static String AMS_VERB_ATTR="Verb";
				public static String AMS_VERSION_MAJOR_ATTR="Version_Major";
				public static String AMS_VERSION_MINOR_ATTR="Version_Minor";
				/**
				 * App_Data entries carry their data as App, Name and Value attributes; Name
				 * selects the field and Value holds it.
				 */
				public static String APPDATA_APP_ATTR="App";
				public static String APPDATA_NAME_ATTR="Name";
				public static String APPDATA_VALUE_ATTR="Value";
		//the element indcating the version of the metadata
		public static String SPECIFICATION_VERSION="Metadata_Spec_Version";		
	//the root element of the metadata file
	public static String ASSET_ELEMENT="Asset";
		/**
		 * These strings are matched against the Name attribute of App_Data entries inside an
		 * Asset, so their case must match the file exactly.
		 */
		public static String TYPE="Type";
		public static String TITLE="Title";
		public static String SUMMARY_SHORT="Summary_Short";
		public static String SUMMARY_MEDIUM="Summary_Medium";
		public static String DISPLAY_RUN_TIME="Display_Run_Time";
		public static String RUN_TIME="Run_Time";
		public static String RATING="Rating";
		public static String BILLING_ID="Billing_ID";
		public static String LICENSE_WINDOW_START="Licensing_Window_Start";
		public static String LICENSE_WINDOW_END="Licensing_Window_End";
		public static String TITLE_BRIEF="Title_Brief";
		public static String PREVIEW_PERIOD = "Preview_Period";
		public static String PROVIDER_QA_CONTACT="Provider_QA_Contact";
		public static String HDCONTENT="HDContent";
		public static String CONTENT_CHECKSUM="Content_CheckSum";
		public static String CONTENT_FILESIZE="Content_FileSize";
		public static String AUDIO_TYPE="Audio_Type";

	//these are the extended ADI elements
	//this is used as the XPATH to the title metadata file
	public static String CONTENT_ELEMENT="Content";
		/**
		 * The Value attribute of Content holds the media file reference for the asset.
		 */
		public static String CONTENT_VALUE_ATTR="Value";
	/**
	 * Relative XPath from the root ADI element: the first nested Asset is the title asset.
	 */
	public static String TITLE_ASSET_XPATH="Asset";
	/**
	 * Selects the last Asset nested in the title asset, so it depends on the preview being the
	 * final child asset.
	 */
	public static String PREVIEW_ASSET_XPATH="Asset/Asset[last()]";
	public static String CATEGORY = "Category";
	public static String GENRE = "Genre";
	public static String TITLE_CONTRACT_NAME = "Contract_Name";
	public static String TITLE_SUGGESTED_PRICE = "Suggested_Price";
	/**
	 * The constant name spells B0X with a zero; callers use it as it stands, so renaming breaks
	 * them.
	 */
	public static String TITLE_B0X_OFFICE = "Box_Office";
	public static String TITLE_STUDIO= "Studio";
	public static String TITLE_EPISODE_NAME = "Episode_Name";
	public static final String TITLE_EPISODE_ID = "Episode_ID";
	public static String TITLE_SORT_NAME = "Title_Sort_Name";
	public static String TITLE_SUMMARY_LONG = "Summary_Long";
}
