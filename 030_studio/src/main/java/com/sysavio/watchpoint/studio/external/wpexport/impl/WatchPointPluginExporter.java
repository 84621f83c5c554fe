package com.sysavio.watchpoint.studio.external.wpexport.impl;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.IWatchPointDTOExporter;
import com.sysavio.watchpoint.studio.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * JPF Exporter for WatchPoints.
 * Each WatchPoint Workflow implementation will need to be exported with a 
 * different Plugin, and will need specific plugin and library configuration.
 * This is a generic abstract implementation - concrete classes must still
 * override the abstract methods to provide Plugin definition.
 */
public abstract class WatchPointPluginExporter<T extends IWatchPointDTO> implements IWatchPointDTOExporter<T> {


    // ----------------------------
    // - Protected Static Variables
    // ----------------------------
    /** Local Logger. */
    private static final Logger logger = Logger.getLogger(WatchPointPluginExporter.class);

    /** WatchPoint Plugin-XML file name. */
    protected static final String PLUGIN_FILE_NAME = "plugin.xml";

    /** Generic exception message to accompany ExportFailureExceptions. */
    protected static final String GENERIC_EXCEPTION_MESSAGE = "Ensure that the export folder is accessible.";

    /** Standard file separator */
    protected static final String FILE_SEPARATOR = "/";


    // ---------------------------------------------------------
    // - Overridden IWatchPointDTOExporter Interface Declarations
    // ---------------------------------------------------------
    /**
     * Export method that obtains a folder location and then attempts to export an encoded workflow
     * into this folder.  If any problems arise, this method linearly handles the encountered 
     * problems by throwing the corresponding exception.
     * @param exportable The workflow to export.
     * @param exportInputs The inputs required by this export method, including an export folder.
     * @return A map containing any values set within export (such as encoded workflows) - Map will
     * always be empty.
     * @throws ExportFailureException If any error occurs within the exporter.
     */
    @Override
    public Map<String,Object> export(T exportable, Map<String,Object> exportInputs)
            throws ExportFailureException {
        // The order is fixed. The folder is resolved first, then the document is built, then
        // dependencies, libraries and extension points are added, and the file is written only at
        // the end. A failure at any step means no plugin.xml is written, but library files copied
        // before that point stay on disk.
        try {
            // Get the folder the Plugin is building to
            File targetFolder = getPluginFolder(exportable, exportInputs);

            // Create the XML document which will contain the Plugin.xml structure
            Document document = buildPluginDocument(exportable, exportInputs);
            
            // Add any Plugin dependencies to the plugin definition
            addPluginDependencies(exportable, exportInputs, document, targetFolder);

            // Retrieve the runtime-classpath element info
            handleRuntimeLibraries(exportable, exportInputs, document, targetFolder);

            // Add the PluginPoints and Extensions to the Plugin Document
            addPluginPointsAndExtensions(exportable, exportInputs, document, targetFolder);

            // Write out the Plugin definition to the file
            writePluginDocument(exportable, exportInputs, document, targetFolder);
        } catch (ExportFailureException efe) {
            // This is rethrown as is so the specific message is not wrapped again by the generic
            // handler below.
            throw efe;
        } catch (Exception ex) {
            // Something unknown went wrong, wrap exception
            String msg = "Failed to export the WatchPoint Plugin.";
            // Any other exception, such as a runtime error from a subclass or a bad input cast, is
            // wrapped so callers only ever see ExportFailureException.
            throw new ExportFailureException(msg, ex);
        }

        // No need to return anything, the work is complete
        return new HashMap<String,Object>();
    }


    // ----------------------------------
    // - Protected Overridable Definition
    // ----------------------------------
    /**
     * Gets the directory the Plugin will export to.
     * @param exportable The exported workflow.
     * @param inputs The exporter inputs.
     * @return The output directory File.
     * @throws ExportFailureException If the input parameters were invalid.
     */
    protected File getPluginFolder(T exportable, Map<String,Object> inputs)
            throws ExportFailureException {
        // The value must be a String. Any other type causes a ClassCastException, which export
        // wraps.
        String folderPath = (String)inputs.get("exportFolderPath");
        if(folderPath == null) {
            String msg = "No Output Folder provided for export of WatchPoint Plugin, property: "
                       + "exportFolderPath"
                       + " must be assigned with the value of an existing folder path"
                       + "in the export inputs when exporting a WatchPoint plugin.";
            // A missing folder path fails before anything is created or written.
            throw new ExportFailureException(msg);
        }

        // Create a File pointing to this directory
        File pluginFolder = new File(folderPath);

        // Ensure that absolute pathname is used
        folderPath = pluginFolder.getAbsolutePath();

        // Ensure that the folder exists, if it doesn't then create it
        if(!pluginFolder.exists())
            pluginFolder.mkdirs();

        // Make sure that this is a directory
        if(!pluginFolder.isDirectory()) {
            String msg = "The specified output folder for export of WatchPoint Plugin "
                       + "is not a folder: "
                       + folderPath;
            // This also covers the case where the path names an existing file, or where mkdirs
            // above could not create the folder, since the result of mkdirs is not checked.
            throw new ExportFailureException(msg);
        }

        // This is valid, return it
        return pluginFolder;
    }


    /**
     * Constructs the XML Document that contains Plugin Definitions.
     * This method leaves out the important configuration components and 
     * returns a basic definition with top-level attributes.
     * @param exportable The exported workflow.
     * @param inputs The exporter inputs.
     * @return The XML Document for this plugin.
     * @throws ExportFailureException If the plugin XML document could not be built.
     */
    protected Document buildPluginDocument(T exportable, Map<String,Object> inputs) 
            throws ExportFailureException {
        // Get the dynamic values
        String pluginId = this.getPluginId(exportable, inputs);
        // The id and version come from the subclass. The document is built from them as returned,
        // without any checks here.
        String version = this.getPluginVersion(exportable, inputs);

        try {
            // Create the plugin document with the id and version
            return JPFExportUtil.createPluginDocument(pluginId, version);
        } catch (ParserConfigurationException ex) {
            String msg = "Export failed, unable to build the plugin XML document.";
            // The parser configuration failure is kept as the cause so the underlying reason can
            // still be traced.
            throw new ExportFailureException(msg, ex);
        }
    }


    /**
     * Adds the Plugin dependencies required by this Plugin.
     * @param exportable The exported workflow.
     * @param inputs The exporter inputs.
     * @param pluginDocument The Document the Plugin definition is being added to.
     * @param pluginRootFolder The folder Plugin is exporting to.
     */
    protected void addPluginDependencies(T exportable, Map<String,Object> inputs,
            Document pluginDocument, File pluginRootFolder) {
        // We want to list com.sysavio.workflow as a dependency
        JPFExportUtil.addPluginDependency(pluginDocument, "com.sysavio.workflow");

        // Currently no more dependencies
    }


    /**
     * Defines the Plugin library references.
     * This method will attempt to retrieve library resources from the specified location
     * and will throw an ExportFailureException if it encounters an error.
     * Furthermore, if an invalid input is received, an ExportFailureException will be thrown.
     * This method will attempt copy over all JAR references and Class Files needed by the Plugin.
     * @param exportable The exported workflow.
     * @param inputs The exporter inputs.
     * @param pluginDocument The Document the Library definition is being added to.
     * @param pluginRootFolder The folder the Plugin is exporting to.
     * @throws ExportFailureException If any library cannot be copied.
     */
    protected void handleRuntimeLibraries(T exportable, Map<String,Object> inputs,
            Document pluginDocument, File pluginRootFolder) throws ExportFailureException {

    	// Create the lists to hold the runtime-classpath paths to the library files
        List<String> codeLibraries = new ArrayList<String>();
        // Both lists gather paths relative to the plugin root, with '/' separators and no
        // duplicates, before they are written into the document in one step.
        List<String> resourceLibraries = new ArrayList<String>();

    	// Obtain the folder the jar files will reside in, and copy them
    	// to the specified location, simultaneously copying the library
    	// paths so they can be added to the JPF Plug-in document
    	String folderName = "lib";
    	Object value = inputs.get("jarFilePathList");
    	// This is an unchecked cast, so an input of the wrong type fails here with a
    	// ClassCastException. export wraps that as an ExportFailureException.
    	List<String> filePaths = (List<String>)value;
    	// The order matters for codeLibraries. Jar entries come first, then the classes folder.
    	// Each call also empties its own target folder first. A missing input list is treated as
    	// empty and still creates and clears the folder.
    	this.copyRuntimeFiles(pluginRootFolder, folderName, filePaths, codeLibraries, true);
    	
    	// Obtain the folder all compiled classes reside in, and copy them to
    	// the specified location, simultaneously copying the library references
    	// so they can be added to the JPF Plug-in document
    	folderName = "classes";
    	value = inputs.get("classFilePathList");
    	filePaths = (List<String>)value;
    	// The classes folder is added to the same codeLibraries list as the jars. Only resources
    	// go into a separate list.
    	this.copyRuntimeFiles(pluginRootFolder, folderName, filePaths, codeLibraries, false);

    	// Obtain the files contained within the specified resource folder  and copy
    	// them to the appropriate location within the target final destination
    	// simultaneously copying the library path for them into the resources paths
    	// so they can be added to the JPF Plug-in document
    	folderName = "resources";
    	value = inputs.get("resourceFilePathList");
    	filePaths = (List<String>)value;
    	// Resources are reported into their own list so the document can mark them apart from code
    	// libraries.
    	this.copyRuntimeFiles(pluginRootFolder, folderName, filePaths, resourceLibraries, false);

    	// Add all of these library paths to the Plugin-XML document
        JPFExportUtil.addRuntimeLibraries(pluginDocument, codeLibraries, resourceLibraries);
    }


    /**
     * Gather the Document and writes it to the appropriate folder.
     * This method ensures that the document ultimately gets written, and
     * will throw ExportFailureExceptions if it cannot complete this task.
     * @param exportable The exported workflow.
     * @param inputs The exporter inputs.
     * @param pluginDocument The Document being written to File.
     * @param pluginRootFolder The location the Plugin is exported to.
     * @throws ExportFailureException If the XML could not be written to file.
     */
    protected void writePluginDocument(T exportable, Map<String,Object> inputs,
            Document pluginDocument, File pluginRootFolder)
            throws ExportFailureException {
        // Store a variable with this file's absolute filepath
        String filePath = null;
        
        // Declare a writer outside of the try block so it can be
        // closed in the finally block.
        Writer writer = null;

        // Write the Plugin XML to file.
        try {
            // Get the plugin file
            File targetFile = new File(pluginRootFolder, PLUGIN_FILE_NAME);
            // The path is captured early so the failure message below can name the file. If the
            // failure happens before this line, the message shows "null".
            filePath = targetFile.getAbsolutePath();

            // Create the transformer and set the document output values
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            // These DOCTYPE values are the JPF plugin manifest identifiers. They are written into
            // plugin.xml as a doctype declaration.
            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//JPF//Java Plug-in Manifest 1.0");
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://jpf.sourceforge.net/plugin_1_0.dtd");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // This property is specific to the Apache/Xalan transformer. Other transformer
            // implementations may ignore it.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            // Create a file output stream writer to use with encoding
            writer = new OutputStreamWriter(new FileOutputStream(targetFile), "UTF-8");

            // Perform the writing of the document out to the file
            transformer.transform(new DOMSource(pluginDocument), new StreamResult(writer));

            // Close here so that a failure while flushing is reported as an export failure
            writer.close();
            writer = null;
        } catch (Exception ex) {
            // Throw an exception detailing the problem
            String msg = "Failed to write the Plugin document to the file: " + filePath + ". "
                       + GENERIC_EXCEPTION_MESSAGE;
            // Any failure while creating or transforming the file ends the export. A partly
            // written plugin.xml may be left on disk.
            throw new ExportFailureException(msg, ex);
        } finally {
            // Always close the writer
            if(writer != null) {
                try {
                    // Closing the writer also flushes it. This close only runs when the write
                    // above did not complete, so a failure here only produces a warning.
                    writer.close();
                } catch(IOException ex) {
                    // Log a warning, but don't throw
                    String msg = "Failed to close file stream after writing WatchPoint Plugin file: " + filePath;
                    logger.warn(msg, ex);
                }
            }
        }
    }


    /**
     * The wrapping exporter is responsible for properly populating the PluginPoints and 
     * Extensions defined with the appropriate Plugin XML document. 
     * This method will attempt to use the specified inputs to add the appropriate
     * PluginPoints or Extensions to the Plugin document.  It will throw an ExportFailureException
     * if it encounters a problem, or if an invalid input is received.
     * No writing of the XML Document to file should be needed.
     * @param exportable The exported workflow.
     * @param inputs The exporter inputs.
     * @param pluginDocument The Document the PluginPoints and Extensions xml should be added to.
     * @param pluginRootFolder The folder the Plugin is exporting to.
     * @throws ExportFailureException If the XML could not be written.
     */
    protected abstract void addPluginPointsAndExtensions(T exportable, Map<String,Object> inputs,
            Document pluginDocument, File pluginRootFolder)
            throws ExportFailureException;
    
    
    /**
     * Retrieves the version of the Plugin the exporter will generate.
     * This method is responsible to determine the version the Plugin will be
     * saved under.
     * @param exportable The exported workflow.
     * @param inputs The exporter inputs.
     * @return The version number string.
     */
    protected abstract String getPluginVersion(T exportable, Map<String,Object> inputs);


    /**
     * Retrieves the unique ID of the Plugin.
     * This method is responsible to retrieve and return the Plugin ID.
     * @param exportable The exported workflow.
     * @param inputs The exporter inputs.
     * @return The unique plugin id key.
     */
    protected abstract String getPluginId(T exportable, Map<String,Object> inputs);


    // ------------------------------
    // - Library Folder Function Defs
    // ------------------------------
    /**
     * Gets a reference to the Plugin lib folder inside the Plugin directory.
     * This method will provide a reference to a directory within the Plugin
     * folder, used to store supporting jar libraries to the Plugin code.
     * @param pluginRootFolder The Plugin execution folder.
     * @return The reference to the suggested JAR library inclusion folder.
     */
    protected final File getPluginLibFolder(File pluginRootFolder) {
    	String folderName = "lib";
        // Each of these getters empties its folder through getLibraryFolder, so calling one after
        // the copy step deletes the files that were copied there.
        return getLibraryFolder(pluginRootFolder, folderName);
    }

    /**
     * Gets a reference to the Plugin classes folder inside the Plugin directory.
     * This method will provide a reference to a directory within the Plugin
     * folder, used to store compiled WatchPoint source code and other 
     * resources (except Jar files)
     * @param pluginRootFolder The Plugin execution folder.
     * @return The reference to the suggested WatchPoint compiled classes location.
     */
    protected final File getPluginClassesFolder(File pluginRootFolder) {
    	String folderName = "classes";
        return getLibraryFolder(pluginRootFolder, folderName);
    }

     
    /**
     * Gets a reference to the Plugin resources folder inside the Plugin directory.
     * This method will provide a reference to a directory within the Plugin
     * folder, used to store resources for the Plugin
     * @param pluginRootFolder The Plugin execution folder.
     * @return The reference to the suggested location for Plugin resources.
     */
    protected final File getPluginResourcesFolder(File pluginRootFolder) 
    {
    	String folderName = "resources";
        return getLibraryFolder(pluginRootFolder, folderName);
    }

    /**
     * Utility function to obtain access to a specific folder within
     * the Plugin root directory.  This function will attempt to 
     * create and clean the folder, and will return a File reference
     * @param pluginRootFolder The Plugin root folder.
     * @param libraryFolderName A String label for the name of the desired
     * library folder to retrieve
     * @return The reference to the requested library folder.
     */
    private File getLibraryFolder(File pluginRootFolder, String libraryFolderName)
    {
		// Protect against null being passed as folder
		String folderName = libraryFolderName == null ? "" :
			libraryFolderName.trim();
		
		// Determine the library folder to be used 
    	File libraryFolder = folderName.length() > 0 ?
    		new File(pluginRootFolder, folderName) : pluginRootFolder;
    	
    	// Clear the folder of any existing content from prior exports
    	if(libraryFolder.exists()) 
    	{
    		// The folder is cleared so that files left over from an earlier export into the same
    		// root do not end up in the new plugin.
    		FileUtil.deleteFolderContents(libraryFolder, true);
    	}
    	
    	// Ensure the folder exists before attempting any file access
    	if(!libraryFolder.exists()) 
    	{
    		// This runs again after clearing, so the folder exists whether it was new or just
    		// emptied.
    		libraryFolder.mkdirs();
    	}
    	
    	// Return the specified library folder
    	return libraryFolder;
    }
    
    /**
     * Convenience function to copy files from the specified file locations
     * given the target library folder.  This method also builds up the 
     * library path list that will be added to the plugin xml document to 
     * provide the references needed by the plugin.
     * @param pluginRootFolder The Plugin root folder.
     * @param libraryFolderName A String label for the name of the desired 
     * library folder the files will be placed within the target directory
     * @param libraryPaths A List of strings pointing to the paths of
     * files that are to be included in the packaged plugin
     * @param currentLibraries A List of strings in which the library paths should
     * be reported
     * @param isJarFiles A boolean value indicating whether or not the files
     * being copied are expected to be jar files, each referenced individually,
     * or whether the library folder itself is referenced
     * @throws ExportFailureException if a file cannot be copied
     */
    private void copyRuntimeFiles(File pluginRootFolder, 
    		String libraryFolderName, List<String> libraryPaths, 
    		List<String> currentLibraries, boolean isJarFiles)
    	throws ExportFailureException
    {
    	// Protect against null library files list
    	if(libraryPaths == null) libraryPaths = new ArrayList<String>();
    	
    	// Obtain the absolute path count for extracting relative paths with the 
    	// plugin directory
    	String absolutePluginPath = pluginRootFolder.getAbsolutePath();
    	int absolutePathSize = absolutePluginPath.length();
    	// A root path that already ends with a separator, such as a filesystem root, keeps its
    	// length, because there is no extra separator to skip.
    	if(!absolutePluginPath.endsWith(File.separator)) absolutePathSize++;
    	
    	// This empties the library folder before copying. If a folder name is passed twice in one
    	// export, the second call wipes the files copied by the first.
    	File libraryFolder = getLibraryFolder(pluginRootFolder, libraryFolderName);
    	
    	for(String libraryFilePath : libraryPaths)
    	{
    		File libraryFile = new File(libraryFilePath);
    		// The target keeps only the source file name, so two sources with the same name
    		// overwrite each other in the library folder, and the later one wins.
    		File target = new File(libraryFolder, libraryFile.getName());
    		
    		// Jar entries must be real files because each one becomes its own library entry. Class
    		// and resource entries may be folders, which the overwrite call copies as well.
    		if(isJarFiles && !libraryFile.isFile())
    		{
    			// The element is apparently not a .jar or a file....
    			// Cannot perform a copy into lib-library folder
    			// In this case, a single error leads to exporter failure.
    			String msg = "Failure when attempting to copy file: " + libraryFile.getAbsolutePath() + ""
    					+ ", source is not a file.";
    			throw new ExportFailureException(msg);
    		}

    		// Perform the copy operation
    		if(!FileUtil.overwrite(libraryFile, target, true)) 
    		{
    			// Copy failed - throw an exception for this encountered error
    			String msg = "Failed to copy file/folder: " + libraryFile.getAbsolutePath()
    					   + " to location: " + target.getAbsolutePath() + " required for export of "
    					   + "WatchPoint Plugin. " + GENERIC_EXCEPTION_MESSAGE;
    			throw new ExportFailureException(msg);
    		}
            
            // Only jar files are listed one by one. The other folders are listed once after the
            // loop.
            if(isJarFiles) 
            {
        		// Store the library path for later use in adding libraries XML
                String absoluteLibraryPath = target.getAbsolutePath();
                // absolutePathSize counts the root path plus one separator, so this cuts off the
                // plugin root and leaves a path relative to it. Example: root "/out/wp" (length 7)
                // gives 8, and "/out/wp/lib/a.jar" becomes "lib/a.jar".
                String relativePath = absoluteLibraryPath.substring(absolutePathSize);
            	
            	// Add this library toward the JPF-compliant library paths
            	this.addJPFCompliantLibraryPath(relativePath, currentLibraries);
            }
    	}
    	
    	// If this is a classes folder add it to the library paths
    	if(!isJarFiles) {
    		// For "classes" and "resources" the folder is listed once as a whole, not each file.
    		// The trailing separator added below marks it as a directory entry in the runtime
    		// library list.
    		String absoluteLibraryPath = libraryFolder.getAbsolutePath();
    		// When the library folder is the plugin root itself (an empty or blank folder name),
    		// there is nothing left after the prefix, so the root is reported as a single
    		// separator instead of calling substring past the end.
    		String relativePath = absolutePathSize >= absoluteLibraryPath.length() ?
    				File.separator : absoluteLibraryPath.substring(absolutePathSize);
    		
    		// Ensure that it ends with the directory separator
    		if(!relativePath.endsWith(File.separator)) 
    			relativePath = relativePath + File.separator;

    		// Add this library toward the JPF-compliant library paths
    		this.addJPFCompliantLibraryPath(relativePath, currentLibraries);
    	}
    }
    
    /**
     * Utility function to assist in adding library paths to JPF runtime
     * library specification section
     * @param path A String containing the path to add
     * @param libraries The List of strings to which the path should be added
     */
    private void addJPFCompliantLibraryPath(String path, List<String> libraries)
    {
    	// A null path is ignored instead of being added.
    	if(path == null) return;
    	
    	// JPF Package paths need to be set to be / not \ 
        path = path.replaceAll("\\\\", FILE_SEPARATOR);
        
        // Add to the list of code libraries unless it already exists in the list
    	if(!libraries.contains(path)) libraries.add(path);
    }
}
