/*
 * Wraps a content server client in static helpers for remote file, folder and image operations.
 * Most helpers put their arguments into a string map under fixed parameter names, call the
 * client's file-manager or image operation selected by a code, and pass the reply map to
 * validateResponse, which throws ContentServerException when the reply's ackType is nack. Listing
 * replies carry an XML result that parseByXPath turns into lists of text values. One client
 * instance is shared by all methods; it is created on first use unless setContentServerClient
 * installed one earlier.
 */
package com.ericsson.cms.content.util;

import com.mirovio.cms.service.api.content.ContentServerClient;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.content.image.ImageProperties;
import com.sysavio.metadatamanager.util.XmlUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * This util class is to contain content service related util functions such as
 * file operation, etc.
 *
 */
public class ContentServerUtil {

	/**
	 * Codes that select the file-manager operation; each helper below passes exactly one of them
	 * per call.
	 */
	private static final String FILE_SIZE_UID = "010705";
	private static final String DELETE_MULTIPLE_FILE_UID = "010708";
	private static final String FILES_LIST_UID = "010709";
	private static final String FILE_MOVE_UID = "010713";
	private static final String DELETE_FOLDER_UID = "010720";
	private static final String CREATE_FOLDER_UID = "010721";
	private static final String CREATE_FILE_UID = "010758";
	private static final String IS_DIR_UID = "010759";
	private static final String FILES_SIZE_UID = "010760";
	private static final String FILE_LIST_MOVE_UID = "010766";
	private static final String FILE_COPY_UID = "010712";
	/**
	 * Compared ignoring case in isDirectory, so a reply of true or TRUE also counts.
	 */
	private static final String TRUE_STR = "True";
	private static final String FILE_SIZE_PARAM_NAME = "FileSize";
	private static final String IS_DIRECTORY_PARAM_NAME = "IsDirectory";
	/**
	 * Prefix for the numbered path keys built in deleteFileAndEmptyParentDir, giving Path0, Path1
	 * and so on.
	 */
	private static final String PATH_PARAM_NAME_PREFIX = "Path";
	private static final String REMOVE_EMPTY_PARENT_DIRS_PARAM_NAME = "RemoveEmptyParentDir";
	private static final String NACK_TYPE = "nack";
	private static final String ERROR_MSG = "error-message";
	private static final String PATH_PARAMETER = "Path";
	private static final String CONTENT_PARAMETER = "Content";
	private static final String RESULT_PARAMETER = "Result";
	/**
	 * These two expressions pull absolute paths and lengths out of the same listing XML;
	 * fileListSize pairs their results by position.
	 */
	private static final String SANFILE_XPATH = "//void[@property='absolutePath']/string";
	private static final String SANFILE_LENGTH_XPATH = "//void[@property='length']/long";
	private static final String SOURCE_PATH_PARAMETER = "SourcePath";
	private static final String DEST_PATH_PARAMETER = "DestinationPath";
	private static final String DIR_PARAMETER = "dir";
	private static final String INPUT_IMAGE_FILE_PATH = "inputImageFilePath";
	private static final String IMAGE_WIDTH = "imageWidth";
	private static final String IMAGE_HEIGTH = "imageHeight";
	private static final String IMAGE_SIZE = "imageSize";
	private static final String IMAGE_FILE_FORMAT = "imageFileFormat";
	private static final String IMAGE_CHECK_SUM = "imageChecksum";
	private static final String IMAGE_LAST_MODIFY_TIME = "imageLastModifyTime";
	private static final String OUTPUT_IMAGE_FILE_PATH = "outputImageFilePath";
	private static final String RESIZE_WIDTH = "resizeWidth";
	private static final String RESIZE_HEIGHT = "resizeHeight";
	private static final String FORCE_RESIZE = "forceResize";
	/**
	 * Codes for the image operation call rather than the file manager.
	 */
	private static final String RESIZE_IMAGE = "01IM04";
	private static final String GET_IMAGE_PROPERTIES = "01IM09";
	private static final String FILES_PATH_LIST_UID = "010761";
	private static final String DIRECTORY = "Directory";
	private static final String FILE_LIST = "FileList";
	private static final String IS_SUB_FOLDER_INCLUDED = "IsSubFolderIncluded";
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ContentServerUtil.class));

	/**
	 * Shared by every static helper; stays null until the first call or until
	 * setContentServerClient is used.
	 */
	private static ContentServerClient contentServerClient;

	private ContentServerUtil() {
	}

	/**
	 * Creates a file at the given path holding the given text; a nack reply raises
	 * ContentServerException.
	 */
	public static void writeToContentServer(String path, String content) {
		Map<String, String> param = new HashMap<>();
		param.put(PATH_PARAMETER, path);
		// The content is XML-escaped before sending, so "<a>&" travels as "&lt;a&gt;&amp;".
		param.put(CONTENT_PARAMETER, StringEscapeUtils.escapeXml(content));

		Map<String, String> response = getContentServerClient().invokeFileManager(CREATE_FILE_UID, param);
		validateResponse(response);
	}

	/**
	 * Returns the size exactly as the reply's FileSize string, without parsing it; the result is
	 * null if the reply lacks that key.
	 */
	public static String fileSize(String path) {
		Map<String, String> param = new HashMap<>();
		param.put(PATH_PARAMETER, path);

		Map<String, String> response = getContentServerClient().invokeFileManager(FILE_SIZE_UID, param);
		validateResponse(response);

		return response.get(FILE_SIZE_PARAM_NAME);
	}

	/**
	 * Get file size of all files for a directory
	 * 
	 * @param folderPath
	 * @return
	 */
	public static Map<String, String> fileListSize(String folderPath) {
		Map<String, String> param = new HashMap<>();
		param.put(PATH_PARAMETER, folderPath);

		Map<String, String> response = getContentServerClient().invokeFileManager(FILES_SIZE_UID, param);
		validateResponse(response);

		// Pairs the two XPath results by index: a result listing paths a and b with lengths 10 and
		// 20 yields {a=10, b=20}. A reply without Result gives an empty map.
		Map<String, String> filePathSizeMap = new HashMap<>();
		String result = response.get(RESULT_PARAMETER);
		logger.debug("result: " + result);
		if (result != null) {
			List<String> pathList = parseByXPath(result, SANFILE_XPATH);
			List<String> sizeList = parseByXPath(result, SANFILE_LENGTH_XPATH);
			logger.debug("PathList: " + pathList);
			logger.debug("SizeList: " + sizeList);
			for (int i = 0; i < pathList.size(); i++) {
				filePathSizeMap.put(pathList.get(i), sizeList.get(i));
			}
		}
		return filePathSizeMap;
	}
	
	/**
	 * Collects the value of every reply entry whose key starts with FileList, in the order the
	 * reply map iterates. The sub-folder flag is passed through as text.
	 */
	public static List<String> getFilePaths(String folderPath, String isSubFolderIncluded) {
		Map<String, String> param = new HashMap<>();
		param.put(DIRECTORY, folderPath);
		param.put(IS_SUB_FOLDER_INCLUDED, isSubFolderIncluded);

		Map<String, String> response = getContentServerClient().invokeFileManager(FILES_PATH_LIST_UID, param);
		validateResponse(response);

		List<String> filePaths = new ArrayList<>();
		for (Map.Entry<String, String> entry : response.entrySet()) {
			if (entry.getKey() != null && entry.getKey().startsWith(FILE_LIST)) {
				filePaths.add(entry.getValue());
			}
		}
		return filePaths;
	}

	/**
	 * Width and height are parsed with Integer.parseInt, so a missing or non-numeric value throws
	 * NumberFormatException; size, checksum, format and modify time are passed on as strings.
	 */
	public static ImageProperties getImagePropeties(String filePath) {
		Map<String, String> param = new HashMap<>();
		param.put(INPUT_IMAGE_FILE_PATH, filePath);

		Map<String, String> response = getContentServerClient().invokeImageMagick(GET_IMAGE_PROPERTIES, param);
		validateResponse(response);
		return new ImageProperties(filePath, Integer.parseInt(response.get(IMAGE_WIDTH)),
				Integer.parseInt(response.get(IMAGE_HEIGTH)), response.get(IMAGE_SIZE), response.get(IMAGE_CHECK_SUM),
				response.get(IMAGE_FILE_FORMAT), response.get(IMAGE_LAST_MODIFY_TIME));
	}

	/**
	 * Asks the image service to resize the input into the output path, always with forceResize set
	 * to true, and returns the reported last-modified time.
	 */
	public static String resizeImage(String inputImageFilePath, String outputImageFilePath, String resizeWidth,
			String resizeHeight) {
		Map<String, String> param = new HashMap<>();
		param.put(INPUT_IMAGE_FILE_PATH, inputImageFilePath);
		param.put(OUTPUT_IMAGE_FILE_PATH, outputImageFilePath);
		param.put(RESIZE_WIDTH, resizeWidth);
		param.put(RESIZE_HEIGHT, resizeHeight);
		param.put(FORCE_RESIZE, "true");

		// The returned time is null when imageLastModifyTime is absent.
		Map<String, String> response = getContentServerClient().invokeImageMagick(RESIZE_IMAGE, param);
		validateResponse(response);
		String lastModifiedTime = response.get(IMAGE_LAST_MODIFY_TIME);
		logger.debug("Resize image completed: resized image last modified time is: " + lastModifiedTime);
		return lastModifiedTime;
	}

	/**
	 * Wraps the text in a CDATA section so markup inside it is not parsed as XML, e.g. a<b becomes
	 * <![CDATA[a<b]]>.
	 */
	public static String appendCData(String param) {
		return "<![CDATA[" + param + "]]>";
	}

	/**
	 * Get file content from content service.
	 * 
	 * @param path
	 * @return
	 */
	public static String getFileContent(String path) {
		return getContentServerClient().getFileContent(path);
	}

	/** Get file content with retry. */
	public static String getFileContentWithRetry(String path) {
		return getContentServerClient().getFileContentWithRetry(path);
	}

	/**
	 * Get file content as byte[] from content service.
	 * 
	 * @param path
	 * @return
	 */
	public static byte[] getFileContentAsBytes(String path) {
		return getContentServerClient().getFileContentAsBytes(path);
	}

	/** Get image file content as byte array. */
	public static byte[] getImageContent(String path) {
		return getContentServerClient().getImageFileContent(path);
	}

	/**
	 * Hands the base64 text to the client as is; no reply map is checked here.
	 */
	public static void saveBase64ImageContent(String filePath, String base64ImageContent) {
		getContentServerClient().saveBase64ImageContent(filePath, base64ImageContent);
	}

	/**
	 * True only when the reply's IsDirectory value equals True ignoring case; a missing value
	 * gives false.
	 */
	public static boolean isDirectory(String path) {
		Map<String, String> param = new HashMap<>();
		param.put(PATH_PARAMETER, path);

		Map<String, String> response = getContentServerClient().invokeFileManager(IS_DIR_UID, param);
		validateResponse(response);
		return TRUE_STR.equalsIgnoreCase(response.get(IS_DIRECTORY_PARAM_NAME));
	}

	/**
	 * Returns the absolute paths found in the listing's Result XML, or an immutable empty list
	 * when Result is absent.
	 */
	public static List<String> listSubFilePaths(String path) {
		Map<String, String> param = new HashMap<>();
		param.put(PATH_PARAMETER, path);

		Map<String, String> response = getContentServerClient().invokeFileManager(FILES_LIST_UID, param);
		validateResponse(response);

		String result = response.get(RESULT_PARAMETER);
		if (result != null) {
			return parseByXPath(result, SANFILE_XPATH);
		}
		return Collections.emptyList();
	}

	public static void moveFile(String sourcePath, String destPath) {
		Map<String, String> param = new HashMap<>();
		param.put(SOURCE_PATH_PARAMETER, sourcePath);
		param.put(DEST_PATH_PARAMETER, destPath);

		Map<String, String> response = getContentServerClient().invokeFileManager(FILE_MOVE_UID, param);
		validateResponse(response);
	}

	/**
	 * Sends the directory under the lowercase dir key, as createFolder does.
	 */
	public static void deleteFolder(String dir) {
		Map<String, String> param = new HashMap<>();
		param.put(DIR_PARAMETER, dir);

		Map<String, String> response = getContentServerClient().invokeFileManager(DELETE_FOLDER_UID, param);
		validateResponse(response);
	}

	public static void createFolder(String dir) {
		Map<String, String> param = new HashMap<>();
		param.put(DIR_PARAMETER, dir);

		Map<String, String> response = getContentServerClient().invokeFileManager(CREATE_FOLDER_UID, param);
		validateResponse(response);
	}

	/**
	 * Does nothing if either collection is null or empty. Otherwise sources and destinations go in
	 * one request as two comma-joined strings in iteration order, e.g. [a, b] becomes a,b.
	 */
	public static void createFoldersAndMoveFiles(Collection<String> srcs, Collection<String> dests) {
		if (CollectionUtils.isEmpty(srcs) || CollectionUtils.isEmpty(dests)) {
			return;
		}
		String srcList = StringUtils.join(srcs, ',');
		String destList = StringUtils.join(dests, ',');
		Map<String, String> param = new HashMap<>();
		param.put("SourcePathList", srcList);
		param.put("DestinationPathList", destList);

		Map<String, String> response = getContentServerClient().invokeFileManager(FILE_LIST_MOVE_UID, param);
		validateResponse(response);
	}

	/**
	 * Use given Xpath to parse result from ContentServer FM getFileList request
	 * 
	 * @param sanFileResult
	 * @param xPathExpression
	 * @return
	 */
	public static List<String> parseByXPath(String sanFileResult, String xPathExpression) {
		// Parses the XML with a borrowed document builder, evaluates the expression as a node set
		// and collects each node's text content. Any exception is logged with the input and
		// swallowed, and the values collected before the failure are returned.
		List<String> result = new ArrayList<>();
		try {
			Document doc = XmlUtil.borrowDocumentBuilder()
					.parse(IOUtils.toInputStream(sanFileResult, StandardCharsets.UTF_8.name()));
			XPathExpression expression = XmlUtil.borrowXpathFactory().newXPath().compile(xPathExpression);
			NodeList list = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);

			for (int i = 0; i < list.getLength(); i++) {
				result.add(list.item(i).getTextContent());
			}
		} catch (Exception e) {
			logger.error("Fail to use xpath: " + xPathExpression + " parse the sanFile result: " + sanFileResult, e);
		}

		return result;
	}

	public static void copyFile(String sourcePath, String destPath) {
		Map<String, String> param = new HashMap<>();
		param.put(SOURCE_PATH_PARAMETER, sourcePath);
		param.put(DEST_PATH_PARAMETER, destPath);

		Map<String, String> response = getContentServerClient().invokeFileManager(FILE_COPY_UID, param);
		validateResponse(response);
	}

	/** Delete files and their empty parent directories. */
	public static void deleteFileAndEmptyParentDir(Collection<String> paths) {
		// paths must not be null; an empty collection returns without calling the server.
		if (paths.isEmpty()) {
			return;
		}
		// Numbers the paths in iteration order, so [x, y] becomes Path0=x and Path1=y, and also
		// asks the server to remove parent directories left empty.
		Map<String, String> param = new HashMap<>(paths.size());
		int pathParamIndex = 0;
		for (String path : paths) {
			param.put(PATH_PARAM_NAME_PREFIX + pathParamIndex, path);
			pathParamIndex++;
		}
		param.put(REMOVE_EMPTY_PARENT_DIRS_PARAM_NAME, "true");

		Map<String, String> response = getContentServerClient().invokeFileManager(DELETE_MULTIPLE_FILE_UID, param);
		validateResponse(response);
	}

	/**
	 * Turns a nack reply into ContentServerException carrying the reply's error-message; any other
	 * ackType value passes.
	 */
	private static void validateResponse(Map<String, String> response) {

		if (response.get("ackType").equalsIgnoreCase(NACK_TYPE)) {
			throw new ContentServerException("nack response received , error message: " + response.get(ERROR_MSG));
		}
	}

	/**
	 * Builds a default client on the first call when none has been set.
	 */
	private static ContentServerClient getContentServerClient() {
		if (contentServerClient == null) {
			contentServerClient = new ContentServerClient();
		}
		return contentServerClient;
	}

	/**
	 * Replaces the shared client for all later calls from every helper.
	 */
	public static void setContentServerClient(ContentServerClient contentServerClient) {
		ContentServerUtil.contentServerClient = contentServerClient;
	}

}
