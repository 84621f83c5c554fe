/*
 * Holds the row and column indexes and the header captions and values used to read a TVN metadata
 * sheet, whose worksheet name is given by METADATA_WORKSHEET_NAME. The integers give zero-based
 * positions, with -1 used as the invalid row and column value. The strings are compared as exact
 * text, so case, underscores, spaces and embedded line breaks in each one matter.
 */
package com.sysavio.watchpoint.cms.util.schedule.ingest;

/**
 * This class contains constants for the parsing of an TVN metadata file.
 *
 */
public class TVNConstants {
    
    /**
     * -1 lies outside every zero-based index, so it cannot clash with a real row or column.
     */
    public static int INVALID_ROW = -1;
    public static int INVALID_COLUMN = -1;
    /**
     * Columns count from zero: column 0 is the first column and column 4 is the fifth.
     */
    public static int ACTIVE_LINE_COLUMN = 0;
    public static int METADATA_TYPE_COLUMN = 4;

    /**
     * Row 0, the first row of the sheet, is the header row.
     */
    public static int TVN_HEADER_ROW_INDEX = 0;
    public static String ACTION_DATE = "Action Date";
    public static String PROVIDER = "Provider";
    public static String CREATION_DATE = "Creation_Date";
    public static String PROVIDER_ID = "Provider_ID";
    public static String AUDIO_TYPE = "Audio_Type";
    /**
     * This caption has an underscore, HD_Content, unlike the HDContent name in the ADI constants,
     * so the two cannot be used in place of each other.
     */
    public static String HDCONTENT = "HD_Content";
    public static String TITLE = "Title";
    public static String PACKAGE_ASSET_ID = "Package_Asset_id";
    public static String PACKAGE_ASSET_NAME = "Package_Asset_Name";
    public static String TITLE_ASSET_NAME = "Title_Asset_Name";
    public static String TITLE_ASSET_ID = "Title_Asset_ID";
    public static String SUMMARY_SHORT = "Summary_Short";
    public static String SUMMARY_MEDIUM = "Summary_Medium";
    public static String DISPLAY_RUNTIME = "Display_Run_Time";
    public static String RATING = "Rating";
    /**
     * The caption is Supplier_Billing_ID, while the matching ADI element is plain Billing_ID.
     */
    public static String BILLING_ID = "Supplier_Billing_ID";
    public static String LISC_START_WINDOW = "Licensing_Window_Start";
    public static String LISC_END_WINDOW = "Licensing_Window_End";
    public static String TITLE_BRIEF = "Title_Brief";
    public static String PROVIDER_QA_CONTACT = "Provider_QA_Contact";
    public static String TITLE_PREVIEW_PERIOD = "Preview_Period"; 
    
    public static String TITLE_CONTRACT_NAME = "Contract_Name";
    public static String TITLE_SUGGESTED_PRICE = "Suggested_Price";
    public static String TITLE_B0X_OFFICE = "Box_Office";
    public static String TITLE_STUDIO= "Studio";
    public static String TITLE_EPISODE_NAME = "Episode_Name";
    public static final String TITLE_EPISODE_ID = "Episode_ID";
    public static String TITLE_SORT_NAME = "Title_Sort_Name";
    public static String TITLE_SUMMARY_LONG = "Summary_Long";
    public static String MOVIE_ASSET_ID = "Movie_Asset_ID";
    public static String MOVIE_ASSET_NAME = "Movie_Asset_Name";
    public static String MOVIE_RUNTIME = "Movie_Run_Time";
    /**
     * The \n is a line break inside the header text, so this caption is Movie on one line and
     * Content_FileSize on the next.
     */
    public static String MOVIE_FILE_SIZE = "Movie\nContent_FileSize";
    public static String MOVIE_CONTENT_CHECKSUM = "Movie\nContent_CheckSum";
    public static String MOVIE_CONTENT_FILE_NAME = "Movie_File_Name";
    /**
     * FULL is a cell value rather than a header caption, named as the value for the metadata type.
     */
    public static String FULL_METADATA_TYPE_VALUE = "FULL";
    public static String ACTIVE_LINE = "the active line";
    public static String PACKAGE_ASSET_CLASS = "package";

    public static String METADATA_WORKSHEET_NAME = "Metadata";

    public static String CATEGORY = "Category";
    public static String GENRE = "Genre";
    
    
    /*
     * POSTER
     */
    public static String POSTER_ASSET_ID = "Poster_Art_Asset_ID";
    public static String POSTER_ASSET_NAME = "Poster_Asset_Name";
    /**
     * Poster Art captions put a space and a line break before the field name, while the other
     * poster captions use the Poster_ or Poster_Art_ prefix.
     */
    public static String POSTER_CHECKSUM = "Poster Art\nContent_CheckSum";
    public static String POSTER_FILE_SIZE = "Poster Art\nContent_FileSize";
    public static String POSTER_FILENAME = "Poster_Art_File_Name";
    
    /*
     * PREVIEW
     */
    public static String PREVIEW_ASSET_ID = "Preview_Asset_ID";
    public static String PREVIEW_ASSET_NAME = "Preview_Asset_Name";
    public static String PREVIEW_FILE_NAME = "Trailer_File_Name";
    public static String PREVIEW_RUNTIME = "Preview_Run_Time";
    /**
     * Preview captions mix prefixes: Preview_ for the id, name and runtime, but Trailer for the
     * file name, size and checksum.
     */
    public static String PREVIEW_FILE_SIZE = "Trailer\nContent_FileSize";
    public static String PREVIEW_CONTENT_CHECKSUM = "Trailer\nContent_CheckSum";
    
    /*
     * BOX COVER
     */
    public static String BOX_COVER_ASSET_ID = "Box_Cover_Asset_ID";
    /**
     * The name and file captions spell BoxCover as one word, while the id caption is
     * Box_Cover_Asset_ID.
     */
    public static String BOX_COVER_ASSET_NAME = "BoxCover_Asset_Name";
    public static String BOX_COVER_FILE_NAME = "BoxCover_File_Name";
    public static String BOX_COVER_FILE_SIZE = "BoxCover\nContent_FileSize";
    public static String BOX_COVER_CONTENT_CHECKSUM = "BoxCover\nContent_CheckSum";
    
    /**
     * These four strings equal the ADI AMS attribute names Description, Version_Major,
     * Version_Minor and Product.
     */
    public static String DESCRIPTION = "Description";
    public static String VERSION_MAJOR = "Version_Major";
    public static String VERSION_MINOR = "Version_Minor";
    public static String PRODUCT = "Product";
}
