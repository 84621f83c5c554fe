package com.sysavio.watchpoint.cms.util.schedule.ingest;

//ALL constants that relate to the CableLABsDataV1.1 fileformat should be in this class. This class contains all the strings
//required to parse the CableLABs VodData 1.1 file.
public class PlannerConstants{

	//the root element in the xml
	public static String ASSET_ELEMENT="asset";
	//the root element of the planner file
	public static String PLANNERS_ELEMENT="planners";

	/**
	 * Indentation mirrors nesting: planner holds provider-id, date, spec and titles, and each
	 * title holds the elements indented under it.
	 */
	public static String PLANNER_ELEMENT="planner";
		public static String PROVIDERID_ELEMENT="provider-id";
		public static String PLANNER_DATE_ELEMENT="date";
		public static String PLANNER_SPEC_ELEMENT="spec";
		public static String TITLES_ELEMENT="titles";
			public static String TITLE_ELEMENT="title";
				public static String SPEC_ELEMENT="specification";
				public static String NAME_ELEMENT="name";
				public static String ASSET_LOCATION_ELEMENT="assetlocation";
				public static String METADATA_LOCATION_ELEMENT="metadatalocation";
	




	//possible values
	//specifications
	public static String PLANNER_TITLE_ELEMENT="title";
	/**
	 * CL1_1 is the short spec code; CableLabsVOD1.1 is the full form of the same specification.
	 */
	public static String CABLELABS_VOD_SPEC="CL1_1";
	public static String CABLELABS_VOD="CableLabsVOD1.1";


	/*
	 * THESE ARE THE VALUES USED TO BUILD THE XPATH TO ACCESS THE VALUES STORED IN THE METADATA XML
	 */
	//this is the xpath to the fields in the app_data section
		public static String CREATION_DATE="Creation_Date";
	        public static String PROVIDER="Provider";
	        public static String PROVIDER_ID="Provider_ID";
	        public static String ASSET_ID="Asset_ID";
	        public static String ASSET_NAME="Asset_Name";
	        public static String AUDIO_TYPE="Audio_Type";
	        public static String HDCONTENT="HDContent";
	        public static String FILE_SIZE="Content_FileSize";
        		/**
        		 * Same strings as CHECKSUM and FILENAME below; both pairs are kept because callers
        		 * reference either name.
        		 */
        		public static String CONTENT_CHECKSUM="Content_CheckSum";
        		public static String CONTENT_FILE_NAME="Content_FileName";
        	//these are in the content section in the metadata file
        	public static String CHECKSUM="Content_CheckSum";
        	public static String FILENAME="Content_FileName";
        //this is the rating xpath
        public static String RATING="Rating";
        //this is the description element we get when we are over writing values established previously
        public static String DESCRIPTION="Description";
        //next two elements indicate the version the ADI Metadat file complies with
	        public static String VERSION_MAJOR="Version_Major";
	        public static String VERSION_MINOR="Version_Minor";
	//next element tells us what product the ADI data file relates to
	        public static String PRODUCT="Product";
	/*
	 * THESE ARE THE ELEMENTS FOR TITLE METADATA WHICH ARE COMPARED WITH THOSE IN THE PLANNER
	 */
        //the main thing in title we care about is the asset name
        //this is why the xpath name differs from the xpath in the ADI file.
        public static String TITLE="Title";
	        public static String TITLE_SUMMARY_SHORT="Summary_Short";
	        public static String TITLE_SUMMARY_MEDIUM="Summary_Medium";
	        public static String TITLE_DISPLAY_RUNTIME="Display_Run_Time";
	        public static String TITLE_RUNTIME="Run_Time";
	        public static String TITLE_BILLING_ID="Billing_ID";
	        public static String TITLE_LISC_START_WINDOW="Licensing_Window_Start";
	        public static String TITLE_LISC_END_WINDOW="Licensing_Window_End";
	        public static String TITLE_BRIEF="Title_Brief";
	        public static String TITLE_PROVIDER_QA_CONTACT="Provider_QA_Contact";
	        /**
	         * Asset name is stored in the Title field, so this equals TITLE.
	         */
	        public static String TITLE_ASSET_NAME="Title";		
		//there is no need to compare this with the preview element
	        public static String TITLE_PREVIEW_PERIOD="Preview_Period";
			/**
			 * Preview run time uses the same field name as the title run time; the XPath context
			 * decides which asset is read.
			 */
			public static String PREVIEW_RUN_TIME="Run_Time";

	/*
	 * APARENTLY THE CASE MATTERS ON THIS ONE
	 */
		public static String FIELD_ELEMENT="field";
			public static String FIELD_NAME_ELEMENT="name";
	                public static String FIELD_VALUE_ELEMENT="value";	
	                public static String FIELD_ID_VALUE_ELEMENT="id";
	                    
	                    
	//the root metadat element
	public static String METADATA_ELEMENT="metadata";

	//MAIN CHILDREN OF THE METADATA ELEMENT
	//this are the elements that should be compared by 
	public static String TITLE_CHILDREN_ELEMENT="children";
	//possible values for child elemtns
		public static String PACKAGE_TITLE_NAME="package";
		/**
		 * Must equal PLANNER_TITLE_ELEMENT and TITLE_ELEMENT; all three are "title".
		 */
		public static String TITLE_NAME="title";
		public static String MOVIE_TITLE_NAME="movie";
		public static String PREVIEW_TITLE_NAME="preview";
		public static String POSTER_TITLE_NAME="poster";
		/**
		 * Contains a space, unlike ADIConstants.BOXCOVER, so the two cannot be compared directly.
		 */
		public static String BOXCOVER_TITLE_NAME="box cover";


	/*
	 * THESE ARE THE XPATHS TO THE ELEMENTS FOR PACKAGE METADATA WHICH ARE COMPARED WITH THOSE IN THE PLANNER FILE
	 */
        public static String NAME_XPATH="name";
	/**
	 * Each XPath selects the value of the field whose name child equals the key. Example:
	 * metadata/field[name='Creation_Date']/value.
	 */
	public static String CREATION_DATE_XPATH = METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+CREATION_DATE+"']/"+FIELD_VALUE_ELEMENT;
	public static String ASSET_ID_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+ASSET_ID+"']/"+FIELD_VALUE_ELEMENT;
	public static String ASSET_NAME_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+ASSET_NAME+"']/"+FIELD_VALUE_ELEMENT;
	public static String DESCRIPTION_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+DESCRIPTION+"']/"+FIELD_VALUE_ELEMENT;
	public static String PRODUCT_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+PRODUCT+"']/"+FIELD_VALUE_ELEMENT;
	public static String PROVIDER_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+PROVIDER+"']/"+FIELD_VALUE_ELEMENT;
	public static String PROVIDER_ID_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+PROVIDER_ID+"']/"+FIELD_VALUE_ELEMENT;
	/**
	 * Verb has no named constant here, so its field name is written inline.
	 */
	public static String VERB_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+"Verb"+"']/"+FIELD_VALUE_ELEMENT;
	public static String VERSION_MAJOR_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+VERSION_MAJOR+"']/"+FIELD_VALUE_ELEMENT;
	public static String VERSION_MINOR_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+VERSION_MINOR+"']/"+FIELD_VALUE_ELEMENT;
	public static String SUMMARY_SHORT_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+TITLE_SUMMARY_SHORT+"']/"+FIELD_VALUE_ELEMENT;
	public static String SUMMARY_MEDIUM_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+TITLE_SUMMARY_MEDIUM+"']/"+FIELD_VALUE_ELEMENT;
	public static String DISPLAY_RUNTIME_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+TITLE_DISPLAY_RUNTIME+"']/"+FIELD_VALUE_ELEMENT;
	public static String RUNTIME_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+TITLE_RUNTIME+"']/"+FIELD_VALUE_ELEMENT;
	public static String RATING_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+RATING+"']/"+FIELD_VALUE_ELEMENT;
	public static String BILLING_ID_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+TITLE_BILLING_ID+"']/"+FIELD_VALUE_ELEMENT;
	public static String LICENSE_WINDOW_START_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+TITLE_LISC_START_WINDOW+"']/"+FIELD_VALUE_ELEMENT;
	public static String LICENSE_WINDOW_END_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+TITLE_LISC_END_WINDOW+"']/"+FIELD_VALUE_ELEMENT;
	public static String TITLE_BRIEF_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+TITLE_BRIEF+"']/"+FIELD_VALUE_ELEMENT;
	/**
	 * Uses TITLE_ASSET_NAME, so this selects the Title field.
	 */
	public static String TITLE_TITLE_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+TITLE_ASSET_NAME+"']/"+FIELD_VALUE_ELEMENT;
	public static String PREVIEW_PERIOD_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+TITLE_PREVIEW_PERIOD+"']/"+FIELD_VALUE_ELEMENT;
	public static String PROVIDER_QA_CONTACT_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+TITLE_PROVIDER_QA_CONTACT+"']/"+FIELD_VALUE_ELEMENT;
	public static String HDCONTENT_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+HDCONTENT+"']/"+FIELD_VALUE_ELEMENT;
	public static String CONTENT_CHECKSUM_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+CONTENT_CHECKSUM+"']/"+FIELD_VALUE_ELEMENT;
	public static String CONTENT_FILESIZE_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+FILE_SIZE+"']/"+FIELD_VALUE_ELEMENT;
	public static String AUDIO_TYPE_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+AUDIO_TYPE+"']/"+FIELD_VALUE_ELEMENT;
	public static String CONTENT_FILENAME_XPATH=METADATA_ELEMENT+"/"+FIELD_ELEMENT+"[name='"+CONTENT_FILE_NAME+"']/"+FIELD_VALUE_ELEMENT;
	/**
	 * Relative to a title element, unlike TITLE_XPATH, which searches the whole document.
	 */
	public static String SPECIFICATION_XPATH = "specification";
	/**
	 * Descendant search from any level; PLANNER_TITLE_XPATH below is relative to a planner
	 * element.
	 */
	public static String TITLE_XPATH="//planner/titles/title";
	public static String PLANNER_TITLE_XPATH="titles/title";
}
