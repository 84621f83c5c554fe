package com.sysavio.watchpoint.pmm.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/** 
 * Provide utility functions for handling the table configuration file. 
 * 
 */
public class TableConfigHelper {

    private static final Logger logger = Logger.getLogger (TableConfigHelper.class);
    
    private static final String PACKAGE_NAME = "com/sysavio/watchpoint/pmm/util/";
    private static final String TMP_TABLE_CONFIG_FILE = "pmm-table-config.xml";
    private static final String TABLE_CONFIG_FILE = "table-config.xml";
    private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    private static final String PMM_CONFIG_DIR = "pmm";
    /**
     * Names written during this run; a name here makes later calls reuse the existing temp file
     * instead of rewriting it. The set is unsynchronized and never cleared.
     */
    static final Set<String> REFRESHED_FILES = new HashSet<> ();
    
    private TableConfigHelper () {
    }
    
    /** 
     * Dump the input stream of a resource into a temporary file and return that file.
     * If this function has already been called to refresh the temporary file, simply returns the
     * file, otherwise if the file already exists, delete it and refresh its content with the passed in stream.
     * 
     * @param tempFileName the name of the temporary file
     * @param in the input stream of the resource, which will be closed by this method after file has been refreshed.
     * @return The temporary file 
     */
    public static File getTempFile (String tempFileName, InputStream in) {
        // The file lives directly under java.io.tmpdir, so callers passing the same name share one
        // file.
        File file = new File (System.getProperty ("java.io.tmpdir") + File.separator + tempFileName);
        boolean fileExists = file.exists ();
        if (fileExists && fileRefreshed (tempFileName)) {
            return file;
        }
        // A file left from an earlier run is replaced, so stale content never outlives a restart.
        if (fileExists) {
            FileUtils.deleteQuietly (file);
        }
        try (OutputStream out = new FileOutputStream (file)) {
            IOUtils.copy (in, out);
        } catch (IOException e) {
            logger.error ("fail to create temp file " + file.getAbsolutePath (), e);
            throw new UncheckedIOException (e);
        } finally {
            // The stream is closed and the name recorded even when copying fails, so a later call
            // finds the partial file and returns it as is.
            IOUtils.closeQuietly (in);
            REFRESHED_FILES.add (tempFileName);
        }
        return file;
    }

    
    private static boolean fileRefreshed (String tempFileName) {
        return REFRESHED_FILES.contains (tempFileName);
    }
    
    /** 
     * Copy the default table configuration file, table-config.xml, to temp folder and return
     * this temp file if the table-config.xml file does not exist in the conf/pmm folder
     * Or return the file under conf/pmm otherwise.
     * 
     * @return the config file
     */
    public static File getTableConfigFile () {
        // If the product dir property is unset, the path starts with "null" and will not exist, so
        // the bundled default is used.
        String dir = System.getProperty (PRODUCT_DIR) + File.separator + "conf";
        dir += File.separator + PMM_CONFIG_DIR + File.separator + TABLE_CONFIG_FILE;
        File file = new File (dir);
        if (file.exists ()) {
            return file;
        } else {
            // The bundled default is copied out under a different name than the installed file, so
            // the two never collide in the temp folder.
            return getTempFile (TMP_TABLE_CONFIG_FILE, TableConfigHelper.class.getClassLoader ().getResourceAsStream (PACKAGE_NAME + TABLE_CONFIG_FILE));
        }
    }
   

}
