package com.sysavio.watchpoint.cms.util.schedule.ingest;

import com.sysavio.watchpoint.cms.util.DateUtility;
import com.sysavio.watchpoint.cms.util.PathProperties;

import java.io.File;
import java.util.Date;

/**
 * Helper for conversion to XML
 *
 */
public class ConversionHelper {


    /**
     * Only the last dot counts, so "show.part1.mpg" keeps "show.part1".
     */
    private static String FILE_NAME_EXTN_SEPARATOR = ".";
    private static String OUTPUT_FILE_SUFFIX = ".xml";
    /**
     * This is a property key looked up by DateUtility, not a date pattern itself.
     */
    private static final String FOLDER_DATE_FORMAT = "folder.date.format";
    
    
    /* 
     * This method generates the path to the location where we store the planner and master files.
     * This method is only used for planners and master files not for cablelabsdata
     */
    public static String getOutputPath(String providerId, FileType type) {
        // Path pieces come from PathProperties; a missing key would put a null into the
        // concatenated path.
        String contentPath = PathProperties.getProperty("contentPath");
        String archivePath = "";
        // For any other FileType the archive part stays empty and the path ends with the date
        // folder plus a separator.
        if (type == FileType.PLANNER) {
            archivePath = PathProperties.getProperty("provider.processed.planner");
        } else if (type == FileType.PROGRAM_LIST) {
            archivePath = PathProperties.getProperty("provider.processed.programList");
        }
        // One dated folder per day, so files written on the same day share a directory.
        String date = DateUtility.formatDate(new Date(), FOLDER_DATE_FORMAT);
        // Example: contentPath /data, provider P1, date folder d, archive folder planner gives
        // /data/P1/d/planner.
        String outputPath = contentPath + File.separator + providerId + File.separator + date + File.separator + archivePath;

        //check to see if the path exists
        File outputPathDir = new File(outputPath);
        if (!outputPathDir.exists()) {
            // mkdirs also creates any missing parent folders; its result is ignored, so a failed
            // create still returns the path.
            outputPathDir.mkdirs();
        }

        return outputPath;
    }
    
    
    /*
     * This method returns a filename without an extension.
     */
    public static String getFilename(String name) {
        File file =  new File(name);
        String filename = file.getName();
        int index = filename.lastIndexOf(FILE_NAME_EXTN_SEPARATOR);
        if (index != -1) {
            // The dot is searched in the bare file name, so dots in parent folders are ignored.
            return filename.substring(0, index);
        }
        // With no extension the bare file name is returned, directory part excluded, like the branch
        // above.
        return filename;
    }
    
    
    /*
     * This method generates the filename of the xml file where we model the xml file
     */
    public static String generateFileName(String folder, String filename) {
        // The ".xml" suffix is appended even if filename already has an extension.
        return folder + File.separator + filename + OUTPUT_FILE_SUFFIX;
    }
}
