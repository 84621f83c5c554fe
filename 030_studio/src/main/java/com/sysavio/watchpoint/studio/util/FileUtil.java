package com.sysavio.watchpoint.studio.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Static-only helpers for moving files between the Eclipse workspace and the local filesystem,
 * copying files and folders, and reading or writing XML through JAXP transformers.
 */
public final class FileUtil {

	private FileUtil() {
		// To prevent others from instantiating this class.
	}

	/**
	 * The largest amount of bytes copied in one go via the {@link FileChannel#transferTo(long, long, WritableByteChannel)} method.
	 */
	private static final long COPY_BUF_MAX_SIZE = 67076096;
	private static final Logger logger = Logger.getLogger(FileUtil.class);

	/**
	 * Exports a member from the workspace (the source) to a location within the local filesystem (the target).
	 * <p>
	 * If the member is a folder, a sub folder is created on the target filesystem folder for each of its child folders.
	 * <p>
	 * The operation will fail if there is any issue with accessing the source or creating the target in the filesystem.
	 * 
	 * @param sourceMember
	 *            the resource/member to export. This should be an existing IResource (may be a folder or a file).
	 * @param destinationFolder
	 *            the filesystem folder to export the member into.
	 * @param exportChildren
	 *            if the export should include the children of the source folder (recursively). If this is set to false, then the children are not
	 *            exported.
	 * @throws CoreException
	 *             if this resource is a project that is not open.
	 * @throws IOException
	 */
	public static void exportWorkspaceFolderToFilesystem(IResource sourceMember, File destinationFolder, boolean exportChildren)
			throws IOException, CoreException {

		// A resource that is neither a file nor a folder, such as a project, is silently skipped.
		if (sourceMember instanceof IFile) {
			IFile file = (IFile) sourceMember;
			// The full contents are held in memory before writing, so the file size is bounded by
			// the heap.
			byte[] contents = FileUtil.readFile(file.getContents());
			File destination = new File(destinationFolder, sourceMember.getName());
			FileUtil.writeToFile(contents, destination);
		} else if (sourceMember instanceof IFolder) {
			IFolder sourceFolder = (IFolder) sourceMember;
			for (IResource childMember : sourceFolder.members()) {
				// Child files are written straight into the current destination folder; only child
				// folders get a new subfolder.
				File newDestinationFolder = destinationFolder;

				if (childMember instanceof IFolder) {
					newDestinationFolder = new File(destinationFolder, childMember.getName());
					// The subfolder is created even when exportChildren is false, so the folder
					// skeleton of the first level still appears.
					newDestinationFolder.mkdirs();
				}

				// With exportChildren false, nothing below the source folder is exported, not even
				// its immediate files.
				if (exportChildren) {
					exportWorkspaceFolderToFilesystem(childMember, newDestinationFolder, exportChildren);
				}
			}
		}
	}

	/**
	 * This method is similar to the one above, except that it imports files and folders from the local filesystem, into the workspace.
	 * 
	 * @param sourceFolder
	 * @param destinationFolder
	 * @param importChildren
	 * @throws IOException
	 * @throws CoreException
	 */
	public static void importFilesystemFolderToWorkspace(File sourceFolder, IContainer destinationFolder, boolean importChildren) throws IOException,
			CoreException {

		// A missing project or workspace root is not created here; only a folder can be created on
		// demand.
		if (!destinationFolder.exists() && destinationFolder instanceof IFolder) {
			IFolder iFolder = (IFolder) destinationFolder;
			// Parents must already exist, since create is called with no request to make them;
			// force is true so out-of-sync state is tolerated.
			iFolder.create(true, true, null);
		}

		if (sourceFolder.isFile()) {
			// readFile(InputStream) closes the FileInputStream once it has been drained.
			byte[] contents = FileUtil.readFile(new FileInputStream(sourceFolder));
			IFile destinationFile = destinationFolder.getFile(new Path(sourceFolder.getName()));
			ByteArrayInputStream inputStream = new ByteArrayInputStream(contents);

			// An existing workspace file is replaced in place, keeping its history off
			// (keepHistory false).
			if (destinationFile.exists()) {
				destinationFile.setContents(inputStream, true, false, null);
			} else {
				destinationFile.create(inputStream, true, null);
			}

		} else if (sourceFolder.isDirectory()) {

			// listFiles returns null on an I/O error, in which case this loop throws
			// NullPointerException.
			for (File childFile : sourceFolder.listFiles()) {
				IContainer childFolder = destinationFolder;

				if (childFile.isDirectory()) {
					// The workspace folder handle is only created later, by the recursive call's
					// create step.
					childFolder = destinationFolder.getFolder(new Path(childFile.getName()));
				}

				if (importChildren) {
					importFilesystemFolderToWorkspace(childFile, childFolder, importChildren);
				}
			}
		}

	}

	/**
	 * This method writes the given content into the given file using {@link OutputStream}.
	 * 
	 * @param fileContent
	 * @param targetFile
	 * @throws IOException
	 */
	public static void writeToFile(byte[] fileContent, File targetFile) throws IOException {
		FileOutputStream fos = new FileOutputStream(targetFile);
		try {
			fos.write(fileContent);
			fos.flush();
		} finally {
			// The stream is closed even when write throws.
			fos.close();
		}
	}

	/**
	 * Deletes the given folders' content. However the actual folder itself isn't deleted.
	 * 
	 * @param folder
	 *            the folder from which to empty its content. That is, the folder for which immediate files, and any subfolders, will be deleted.
	 * @param deleteSubFolders
	 *            if this is set to true, then the subfolders' files and folders are deleted as well (all recursively).<br>
	 *            If this is set to false, then the given folders' subfolders are not deleted. This means that the given folder will deleted all files
	 *            in the folder, but any files in subfolders in the given folder will not be deleted.
	 * @return true on success.
	 */
	public static boolean deleteFolderContents(File folder, boolean deleteSubFolders) {
		// A missing path or a plain file gives false and nothing is deleted.
		if (!folder.isDirectory()) {
			return false;
		}

		File[] contents = folder.listFiles();
		boolean result = true;
		if (contents != null) {

			for (int i = 0; i < contents.length; i++) {
				if (contents[i].isDirectory() && deleteSubFolders) {
					// The subfolder is emptied first because File.delete only removes empty
					// directories.
					result &= deleteFolderContents(contents[i], deleteSubFolders);
					// result keeps accumulating after a failure, so later entries are still
					// attempted and false means at least one failed.
					result &= contents[i].delete();
				} else {
					// This can really just be a file, but it may also be a
					// directory - in which case we explicitly chose not to
					// delete it's
					// contents. By just deleting it, if the folder contains any
					// files or folders, then the delete() will fail (and return
					// false).
					result &= contents[i].delete();
				}
			}
		}
		return result;
	}

	/**
	 * Copies the source file or folder to the target location, optionally including any sub folders.
	 * <p>
	 * The target can be an existing file, folder, or non-existing location, provided that its parent folder hierarchy exist.
	 * <p>
	 * If the source is a file, then the given target is the absolute name of the file in the target location. If the
	 * source is a folder, then the target location must the destination folder, or a non-existing folder (in which case the folder will be created).
	 * 
	 * @param source
	 *            - A physical location; can be an existing file or folder.
	 * @param target
	 *            - A physical location; can be an existing or non-existing file. If the source is a folder, then the target must be a non-existing, or
	 *            existing folder.
	 * @param includeSubfolders
	 *            - If it is set to true, include any subfolders from the source to be copies into the target location.
	 * @param overwrite
	 *            - If it is set to true, existing content at the target location will be overwritten if necessary.
	 * @return true on success, false if an exception was thrown or any other IO/argument issue occurred.
	 */
	public static boolean copyFileOrFolder(File source, File target, boolean includeSubfolders, boolean overwrite) {
		boolean result = true;
		if (source.isDirectory()) {
			// The destination folder is a file (source is a folder), fail.
			if (target.exists() && !target.isDirectory() && !overwrite) {
				String msg = new StringBuilder("The target location is an existing file, failed to copy ").append("folder: ")
						.append(source.getAbsolutePath()).append(" to: ").append(target.getAbsolutePath()).toString();

				logger.warn(msg);
				return false;
			}

			// Create the destination folder if necessary.
			if (!target.exists())
				if (!target.mkdirs()) {
					String msg = new StringBuilder("Failed to create folder: ").append(target.getAbsolutePath())
							.append(" when attempting to copy folder: ").append(source.getAbsolutePath()).toString();
					logger.warn(msg);
					return false;
				}

			// Copy the content (any files, and optionally any sub folders) from
			// the source folder to the given destination.
			File[] contents = source.listFiles();
			if (contents != null) {
				for (File content : contents) {
					// Plain files are always copied; subfolders only when includeSubfolders is
					// true.
					if (!content.isDirectory() || includeSubfolders) {
						File targetContent = new File(target, content.getName());

						if (!copyFileOrFolder(content, targetContent, includeSubfolders, overwrite)) {
							result = false;
							// The first failing child stops the copy, leaving the target partly
							// filled.
							break;
						}
					}
				}
			}
		} else {

			// Without overwrite, any existing target, including a directory, makes the file copy
			// fail.
			if (target.exists() && !overwrite) {
				String msg = new StringBuilder("The target location already exists, failed to copy ").append("file: ").append(source.getAbsolutePath())
						.append(" to: ").append(target.getAbsolutePath()).toString();
				logger.warn(msg);
				return false;
			}

			try {
				// The parent folder of the target must already exist, or FileOutputStream throws
				// and false is returned.
				copyFile(source, target);
			} catch (IOException ex) {
				String msg = new StringBuilder("Failed when copying file from: ").append(source.getAbsolutePath()).append(" to: ")
						.append(target.getAbsolutePath()).toString();
				logger.warn(msg, ex);
				// Fall through to the return statement below.
				result = false;
			}

		}

		return result;
	}

	/**
	 * See {@link #copyFileOrFolder(File, File, boolean, boolean)} for more information. The difference is that this method creates any necessary target
	 * sub folders.
	 */
	public static boolean copyFileOrFolderCreatingTargetDirs(File source, File target, boolean includeSubfolders, boolean overwrite) {
		boolean result = true;
		if (source.isDirectory()) {
			// The destination folder is a file (source is a folder), fail.
			if (target.exists() && !target.isDirectory() && !overwrite) {
				String msg = new StringBuilder("The target location is an existing file, failed to copy ").append("folder: ")
						.append(source.getAbsolutePath()).append(" to: ").append(target.getAbsolutePath()).toString();

				logger.warn(msg);
				return false;
			}

			// Create the destination folder if necessary.
			if (!target.exists())
				if (!target.mkdirs()) {
					String msg = new StringBuilder("Failed to create folder: ").append(target.getAbsolutePath())
							.append(" when attempting to copy folder: ").append(source.getAbsolutePath()).toString();
					logger.warn(msg);
					return false;
				}

			// Copy the content (any files, and optionally any sub folders) from
			// the source folder to the given destination.
			File[] contents = source.listFiles();
			if (contents != null) {
				for (File content : contents) {
					if (!content.isDirectory() || includeSubfolders) {
						File targetContent = new File(target, content.getName());

						// Children are copied through copyFileOrFolder, so only this top level
						// creates missing parent folders of a file target.
						if (!copyFileOrFolder(content, targetContent, includeSubfolders, overwrite)) {
							result = false;
							break;
						}
					}
				}
			}
		} else {

			if (target.exists() && !overwrite) {
				String msg = new StringBuilder("The target location already exists, failed to copy ").append("file: ").append(source.getAbsolutePath())
						.append(" to: ").append(target.getAbsolutePath()).toString();
				logger.warn(msg);
				return false;
			}

			try {
				// Create the parent dir of the target file prior to copying
				// the contents into it.
				if (!target.isDirectory() && target.getParentFile() != null && !target.getParentFile().exists()) {
					target.getParentFile().mkdirs();
				}
				copyFile(source, target);
			} catch (IOException ex) {
				String msg = new StringBuilder("Failed when copying file from: ").append(source.getAbsolutePath()).append(" to: ")
						.append(target.getAbsolutePath()).toString();
				logger.warn(msg, ex);
				// Fall through to the return statement below.
				result = false;
			}

		}

		return result;
	}

	/**
	 * Copies the source file (or directory) into the destination folder, overwriting existing contents as necessary and optionally including subfolders.
	 * 
	 * @param source
	 *            the source file (or directory).
	 * @param target
	 *            the target file (or directory).
	 * @param includeSubfolders
	 *            if it is set to true, the sources sub folders will be included in the copy step.
	 * @return true on success, false if an exception was thrown or any other IO/argument issue occurred.
	 */
	public static boolean overwrite(File source, File target, boolean includeSubfolders) {
		boolean result = true;
		if (source.isDirectory()) {
			// The destination folder is a file (source is a folder), fail.
			if (target.exists() && !target.isDirectory()) {
				String msg = new StringBuilder("The target location is an existing file, failed to copy ").append("folder: ")
						.append(source.getAbsolutePath()).append(" to: ").append(target.getAbsolutePath()).toString();

				logger.warn(msg);
				return false;
			}

			// Create the destination folder if necessary.
			if (!target.exists())
				if (!target.mkdirs()) {
					String msg = new StringBuilder("Failed to create folder: ").append(target.getAbsolutePath())
							.append(" when attempting to copy folder: ").append(source.getAbsolutePath()).toString();
					logger.warn(msg);
					return false;
				}

			// Copy the content (any files, and optionally any sub folders) from
			// the source folder to the given destination.
			File[] contents = source.listFiles();
			if (contents != null) {
				for (File content : contents) {
					if (!content.isDirectory() || includeSubfolders) {
						File targetContent = new File(target, content.getName());

						if (!overwrite(content, targetContent, includeSubfolders)) {
							result = false;
							break;
						}
					}
				}
			}
		} else {
			// Files are always copied over whatever exists at the target.
			try {
				copyFile(source, target);
			} catch (IOException ex) {
				String msg = new StringBuilder("Failed when copying file from: ").append(source.getAbsolutePath()).append(" to: ")
						.append(target.getAbsolutePath()).toString();
				logger.warn(msg, ex);
				// Fall through to the return statement below.
				result = false;
			}

		}

		return result;
	}

	/**
	 * Creates the xml file, and fills it with the specified xml.
	 * 
	 * @param xml
	 *            the xml to store in the file.
	 * @param destinationFileName
	 *            the name of the file (includes the absolute path).
	 * @throws TransformerException
	 * @throws IOException
	 */
	public static void writeXml(String xml, String destinationFileName) throws TransformerException, IOException {
		File targetFile = new File(destinationFileName);
		Writer writer = null;
		TransformerFactory factory = TransformerFactory.newInstance();

		try {
			Transformer transformer = factory.newTransformer();

			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// This key is honoured by the Xalan-based transformer in the JDK, and gives four-space
			// indentation.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

			// The file is always written in UTF-8, whatever encoding the input text declares.
			writer = new OutputStreamWriter(new FileOutputStream(targetFile), "UTF-8");
			// An identity transform parses the string and serialises it again, so malformed XML
			// fails with TransformerException.
			transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(writer));
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// Ignore failures when closing the writer.
				}
			}
		}
	}

	/**
	 * This method simply does the File specific implementation of the method signurre defined in its {@link InputStream} counterpart. The difference is
	 * that the response is an instance of the {@link Document}.
	 * 
	 * @param fileName
	 * @return
	 * @throws TransformerException
	 */
	public static Document readDocument(String fileName) throws TransformerException {
		return readDocument(new StreamSource(new File(fileName)));
	}

	/**
	 * This method does the input stream specific implementation of the method signature defined in its {@link File} counterpart. The difference is that
	 * the response is an instance of the {@link Document}.
	 * 
	 * @param inputStream
	 * @return
	 * @throws TransformerException
	 */
	public static Document readDocument(InputStream inputStream) throws TransformerException {
		return readDocument(new StreamSource(inputStream));
	}

	/**
	 * This method converts an {@link StreamSource} instance into a {@link Document}.
	 * 
	 * @param source
	 * @return
	 * @throws TransformerException
	 */
	private static Document readDocument(StreamSource source) throws TransformerException {
		Document document = null;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// An identity transform copies the parsed source into the empty document.
			transformer.transform(source, new DOMResult(document));
		} catch (ParserConfigurationException e) {
			// A ParserConfigurationException from the default factory is treated as unrecoverable
			// and turned into an Error.
			throw new Error("Oops");
		}
		return document;
	}

	/**
	 * Converts the given node (which can be a document, or element) into it's string counterpart.
	 * 
	 * @param node
	 * @return
	 * @throws TransformerException
	 */
	public static String convertDocument(Node node) throws TransformerException {
		StringWriter w = new StringWriter();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();

		Document document = null;
		if (node instanceof Document) {
			document = Document.class.cast(node);
		} else {
			// For a non-document node the owner document supplies the encoding; the whole node
			// subtree is still serialised.
			document = node.getOwnerDocument();
		}

		try {
			// Keeps the declared encoding of the source document in the output.
			if (document.getXmlEncoding() != null) {
				transformer.setOutputProperty(OutputKeys.ENCODING, document.getXmlEncoding());
			}
		} catch (Exception ex) {
			// If an exception has been thrown, just use the default document
			// encoding (UTF-8)
		}
		transformer.transform(new DOMSource(node), new StreamResult(w));
		return w.toString();
	}

	/**
	 * Reads the file from the given filePath and returns it as an array of bytes.
	 * 
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	public static byte[] readFile(String filePath) throws IOException {
		File file = new File(filePath);
		// Files of 2 GB or more overflow this int cast, so the array size is wrong or negative.
		int fileLengthInt = (int) file.length();
		byte[] fileContents;
		int READ_SIZE = 4 * 1024;// 4KB read at a time

		fileContents = new byte[fileLengthInt];
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));

			int offset = 0;
			do {
				int remainingArraySize = fileLengthInt - offset;
				// Reads at most 4096 bytes per call; for 10000 bytes that is 4096, 4096, then
				// 1808.
				int numBytesToRead = remainingArraySize < READ_SIZE ? remainingArraySize : READ_SIZE;
				int bytesRead = bis.read(fileContents, offset, numBytesToRead);

				// If the file shrinks while it is being read, the tail of the array stays
				// zero-filled.
				if (bytesRead == -1)
					break;

				offset += bytesRead;
			} while (offset != fileLengthInt);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					// Ignore failures when closing the stream.
				}
			}
		}
		return fileContents;
	}

	/**
	 * Reads the file from the given {@link InputStream} and returns it as an array of bytes.
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	public static byte[] readFile(InputStream inputStream) throws IOException {
		BufferedInputStream bis = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			bis = new BufferedInputStream(inputStream);
			int i = 0;

			// This reads one byte per call, made cheap by the buffer, until end of stream.
			while ((i = bis.read()) != -1) {
				out.write((byte) i);
			}
			return out.toByteArray();
		} finally {
			if (bis != null) {
				try {
					// The caller's stream is always closed here, even on success.
					bis.close();
				} catch (IOException e) {
					// Ignore failures when closing the stream.
				}
			}
		}
	}

	/**
	 * Converts the given document into a string, and stores it in the specified file (using the specified OutputStream).
	 * 
	 * @param document
	 * @param destinationFileName
	 * @throws TransformerException
	 * @throws IOException
	 */
	public static void writeDocument(Document document, String destinationFileName) throws TransformerException, IOException {

		File targetFile = new File(destinationFileName);
		// The FileOutputStream is closed by the writer in the overload below.
		FileUtil.writeDocument(document, new FileOutputStream(targetFile));
	}


	/**
	 * Converts the given document into a string, and stores it in the specified OutputStream instance.
	 * 
	 * @param document
	 * @param outputStream
	 * @throws TransformerException
	 * @throws IOException
	 */
	public static void writeDocument(Document document, OutputStream outputStream) throws TransformerException, IOException {
		Writer writer = null;
		try {
			
			TransformerFactory factory = TransformerFactory.newInstance();		

			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			// Forces Unix line endings regardless of platform when the Xalan serialiser is used.
			transformer.setOutputProperty("{http://xml.apache.org/xalan}line-separator", "\n");

			writer = new OutputStreamWriter(outputStream, "UTF-8");

			transformer.transform(new DOMSource(document), new StreamResult(writer));
		} finally {
			if (writer != null) {
				try {
					// Closing the writer also closes the caller's output stream.
					writer.close();
				} catch (IOException ex) {
					String msg = "Failed to close stream";
					logger.warn(msg, ex);
				}
			}
		}
	}

	/**
	 * Copies the contesnt from the source file into the target file.
	 * 
	 * @source - The source file from which to copy the content from.
	 * @target - The target file into which the source content should be copied into.
	 * @throws IOException
	 */
	public static void copyFile(File source, File target) throws IOException {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			inStream = new FileInputStream(source);
			outStream = new FileOutputStream(target);

			FileChannel inputChannel = inStream.getChannel();
			FileChannel outputChannel = outStream.getChannel();

			long inputChannelSize = inputChannel.size();
			long marker = 0, writtenBytes = 0;
			while (marker < inputChannelSize)

			{
				// transferTo may move fewer bytes than asked, so the loop advances by the count
				// actually written.
				writtenBytes = inputChannel.transferTo(marker, COPY_BUF_MAX_SIZE, outputChannel);
				marker += writtenBytes;
			}
		} finally {
			// Both streams are closed separately so a failed close of one still closes the other.
			closeStream(inStream, source.getAbsolutePath());
			closeStream(outStream, target.getAbsolutePath());
		}
	}

	/**
	 * Closes the given stream.
	 * 
	 * @param closable
	 *            the {@code Closable} to be closed.
	 */
	private static void closeStream(Closeable closable, String filePath) {

		try {
			if (closable != null)
				closable.close();

		} catch (IOException ex) {
			// Close failures are logged and never thrown, so they cannot hide an earlier
			// exception.
			logger.warn(new StringBuilder("Failed to close the file stream for " + "file: ").append(filePath).append(", ignoring error.").toString(), ex);
		}
	}

}
