/*
 * A static facade over a content server client for file, folder and image operations. Most methods
 * fill a parameter map keyed by the constants below, send it with an operation code through
 * invokeFileManager or invokeImageMagick, pass the returned map to validateResponse, and then read
 * fields from it. Some results come back as XML text, which parseByXPath turns into lists. All
 * calls share one lazily created client, so callers need no setup.
 */
package com.ericsson.cms.content.util;

import com.ericsson.cms.service.api.content.ContentServerClient;
import com.sysavio.metadatamanager.util.XmlUtil;
import com.sysavio.watchpoint.pmm.image.ImageProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ContentServerUtil {
	/**
	 * Operation codes passed as the first argument of invokeFileManager; each code selects which
	 * file operation the server performs.
	 */
	private static final String FILE_SIZE_UID = "010706";
	private static final String DELETE_MULTIPLE_FILE_UID = "010708";
	private static final String CREATE_FILE_UID = "010758";
	private static final String IS_DIR_UID = "010759";
	private static final String FILES_SIZE_UID = "010760";
	private static final String FILES_LIST_UID = "010709";
	private static final String FILE_MOVE_UID = "010713";
	private static final String DELETE_FOLDER_UID = "010720";
	private static final String CREATE_FOLDER_UID = "010721";
	/**
	 * Compared with equalsIgnoreCase, so "true" or "TRUE" from the server also count as a
	 * directory.
	 */
	private static final String TRUE_STR = "True";
	private static final String FILE_SIZE_PARAM_NAME = "FileSize";
	private static final String IS_DIRECTORY_PARAM_NAME = "IsDirectory";
	/**
	 * Joined with a running index to build keys such as Path0 and Path1, one per file in a
	 * multi-file delete.
	 */
	private static final String PATH_PARAM_NAME_PREFIX = "Path";
	private static final String REMOVE_EMPTY_PARENT_DIRS_PARAM_NAME = "RemoveEmptyParentDir";
	private static final String NACK_TYPE = "nack";
	private static final String ERROR_MSG = "error-message";
	private static final String PATH_PARAMETER = "Path";
	private static final String CONTENT_PARAMETER = "Content";
	private static final String RESULT_PARAMETER = "Result";
	/**
	 * Both expressions run against the same Result XML: this one picks the string under each void
	 * element whose property is absolutePath, and the next picks the long under each length
	 * property.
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
	 * Operation codes for invokeImageMagick rather than the file manager.
	 */
	private static final String GET_IMAGE_PROPERTIES = "01IM09";
	private static final String RESIZE_IMAGE = "01IM04";

	/**
	 * Created on first use by getContentServerClient and reused by every later call in this class.
	 */
	private static ContentServerClient contentServerClient;

	private static final Logger logger = Logger.getLogger(ContentServerUtil.class);

	/**
	 * Only static methods are offered, so no instances are made.
	 */
	private ContentServerUtil() {

	}

	public static void writeToContentServer(String path, String content) {
		Map<String, String> param = new HashMap<String, String>();
		param.put(PATH_PARAMETER, path);
		// The content is XML-escaped before it is sent, so "<" goes out as "&lt;" and "&" as
		// "&amp;".
		param.put(CONTENT_PARAMETER, StringEscapeUtils.escapeXml(content));

		// send the create file operation to content server.
		Map<String, String> response = getContentServerClient().invokeFileManager(CREATE_FILE_UID, param);

		validateResponse(response);
	}

	/**
	 * Returns the FileSize field as the server sent it, unparsed, or null when the response has no
	 * such field.
	 */
	public static String fileSize(String path) {
		Map<String, String> param = new HashMap<String, String>();
		param.put(PATH_PARAMETER, path);

		Map<String, String> response = getContentServerClient().invokeFileManager(FILE_SIZE_UID, param);

		validateResponse(response);

		return response.get(FILE_SIZE_PARAM_NAME);
	}

	/**
	 * Sends one request for the folder and parses its Result XML twice, once for paths and once
	 * for lengths. A response without Result gives an empty map, and a path that appears twice
	 * keeps its last size.
	 */
	public static Map<String, String> fileListSize(String folderPath) {
		Map<String, String> param = new HashMap<String, String>();
		param.put(PATH_PARAMETER, folderPath);

		Map<String, String> response = getContentServerClient().invokeFileManager(FILES_SIZE_UID, param);

		validateResponse(response);

		Map<String, String> filePathSizeMap = new HashMap<String, String>();

		String result = response.get(RESULT_PARAMETER);

		logger.debug("result: " + result);

		if (null != result) {
			List<String> pathList = parseByXPath(result, SANFILE_XPATH);
			List<String> sizeList = parseByXPath(result, SANFILE_LENGTH_XPATH);

			logger.debug("PathList: " + pathList);
			logger.debug("SizeList: " + sizeList);

			// Pairs entries by position and is bounded by the path count; for example, paths [a,
			// b] with sizes [10, 20] give {a=10, b=20}.
			for (int i = 0; i < pathList.size(); i++) {
				filePathSizeMap.put(pathList.get(i), sizeList.get(i));
			}

			return filePathSizeMap;
		} else {
			return filePathSizeMap;
		}
	}

	/**
	 * The given path is sent as the input image path and is also stored in the returned
	 * properties. Width and height go through Integer.parseInt, so a missing or non-numeric value
	 * throws NumberFormatException; size, checksum, format and time stay strings.
	 */
	public static ImageProperties getImagePropeties(String folderPath) {
		Map<String, String> param = new HashMap<String, String>();
		param.put(INPUT_IMAGE_FILE_PATH, folderPath);

		Map<String, String> response = getContentServerClient().invokeImageMagick(GET_IMAGE_PROPERTIES, param);

		validateResponse(response);

		if (response == null) {
			return null;
		} else {
			return new ImageProperties(Integer.parseInt(response.get(IMAGE_WIDTH)),
					Integer.parseInt(response.get(IMAGE_HEIGTH)), folderPath, response.get(IMAGE_SIZE),
					response.get(IMAGE_CHECK_SUM), response.get(IMAGE_FILE_FORMAT), response.get(IMAGE_LAST_MODIFY_TIME));
		}

	}

	/**
	 * Width and height are passed through as strings, and forceResize is always sent as true. The
	 * result is the output image's last-modify time as the server reports it.
	 */
	public static String resizeImage(String inputImageFilePath, String outputImageFilePath, String resizeWidth,
			String resizeHeight) {
		Map<String, String> param = new HashMap<String, String>();
		param.put(INPUT_IMAGE_FILE_PATH, inputImageFilePath);
		param.put(OUTPUT_IMAGE_FILE_PATH, outputImageFilePath);
		param.put(RESIZE_WIDTH, resizeWidth);
		param.put(RESIZE_HEIGHT, resizeHeight);
		param.put(FORCE_RESIZE, "true");

		Map<String, String> response = getContentServerClient().invokeImageMagick(RESIZE_IMAGE, param);

		validateResponse(response);

		String lastModifiedTime = response.get(ContentServerUtil.IMAGE_LAST_MODIFY_TIME);

		logger.debug("Resize image completed: resized image last modified time is: " + lastModifiedTime);

		return lastModifiedTime;

	}

	/**
	 * Read the content
	 */
	public static String getFileContent(String path) {
		// Unlike the operation-code methods, these three readers hand the call straight to the
		// client without a nack check.
		return getContentServerClient().getFileContent(path);		
	}

	public static byte[] getFileContentAsBytes(String path) {
		return getContentServerClient().getFileContentAsBytes(path);		
	}

	public static byte[] getImageContent(String path) {
		return getContentServerClient().getImageFileContent(path);		
	}

	/**
	 * Returns true only when IsDirectory equals "True" ignoring case; a missing field gives false.
	 */
	public static boolean isDirectory(String path) {
		Map<String, String> param = new HashMap<String, String>();
		param.put(PATH_PARAMETER, path);

		Map<String, String> response = getContentServerClient().invokeFileManager(IS_DIR_UID, param);

		validateResponse(response);

		return TRUE_STR.equalsIgnoreCase(response.get(IS_DIRECTORY_PARAM_NAME));
	}

	/**
	 * Returns the absolutePath strings from the Result XML in document order. When Result is
	 * absent, it returns Collections.emptyList(), which is immutable.
	 */
	public static List<String> listSubFilePaths(String path) {
		Map<String, String> param = new HashMap<String, String>();
		param.put(PATH_PARAMETER, path);

		Map<String, String> response = getContentServerClient().invokeFileManager(FILES_LIST_UID, param);

		validateResponse(response);

		String result = response.get(RESULT_PARAMETER);

		if (null != result) {
			return parseByXPath(result, SANFILE_XPATH);
		}

		return Collections.emptyList();
	}

	public static void moveFile(String sourcePath, String destPath) {
		Map<String, String> param = new HashMap<String, String>();
		param.put(SOURCE_PATH_PARAMETER, sourcePath);
		param.put(DEST_PATH_PARAMETER, destPath);

		// send the move file operation to content server.
		Map<String, String> response =  getContentServerClient().invokeFileManager(FILE_MOVE_UID, param);

		validateResponse(response);
	}

	public static void deleteFolder(String dir) {
		Map<String, String> param = new HashMap<String, String>();
		param.put(DIR_PARAMETER, dir);

		Map<String, String> response =  getContentServerClient().invokeFileManager(DELETE_FOLDER_UID, param);

		validateResponse(response);
	}

	public static void createFolder(String dir) {
		Map<String, String> param = new HashMap<String, String>();
		param.put(DIR_PARAMETER, dir);

		// send the create folder operation to content server.
		Map<String, String> response =  getContentServerClient().invokeFileManager(CREATE_FOLDER_UID, param);

		validateResponse(response);

	}

	/**
	 * Parses the text as UTF-8 XML, compiles the expression, evaluates it as a node set and
	 * collects each node's text content in document order. Any exception is logged with the input,
	 * and the list filled up to that point is returned, so unparsable XML yields an empty list
	 * rather than an error.
	 */
	public static List<String> parseByXPath(String sanFileResult, String xpath) {
		List<String> result = new ArrayList<>();

		try {
			DocumentBuilder db = XmlUtil.borrowDocumentBuilder();
			Document doc = db.parse(IOUtils.toInputStream(sanFileResult, "UTF-8"));
			XPathFactory xpf = XmlUtil.borrowXpathFactory();
			XPath xp = xpf.newXPath();
			XPathExpression exp = xp.compile(xpath);

			NodeList list = (NodeList) exp.evaluate(doc, XPathConstants.NODESET);

			for (int i = 0; i < list.getLength(); i++) {
				result.add(list.item(i).getTextContent());
			}

			return result;
		} catch (Exception e) {
			logger.error("Fail to use xpath: " + xpath + " parse the sanFile result: " + sanFileResult, e);
		}

		return result;
	}

	/**
	 * Each path gets its own key in iteration order; for example, [a, b] becomes Path0=a and
	 * Path1=b, plus RemoveEmptyParentDir=true in the same request. An empty collection sends only
	 * that flag.
	 */
	public static void deleteFileAndEmptyParentDir(Collection<String> paths) {
		Map<String, String> param = new HashMap<String, String>();
		int pathParamIndex = 0;

		for (String path : paths) {
			param.put(PATH_PARAMETER + pathParamIndex, path);
			pathParamIndex++;
		}

		param.put(REMOVE_EMPTY_PARENT_DIRS_PARAM_NAME, "true");

		Map<String, String> response = getContentServerClient().invokeFileManager(DELETE_MULTIPLE_FILE_UID, param);

		validateResponse(response);

	}

	/**
	 * Expects an ackType entry in the response. A value equal to "nack" in any case raises
	 * ContentServerException carrying the server's error-message; any other value returns
	 * normally.
	 */
	private static void validateResponse(Map<String, String> response) {
		if (response.get("ackType").equalsIgnoreCase(NACK_TYPE)) {
			throw new ContentServerException("nack response received , error message: " + response.get(ERROR_MSG));
		}
	}
	
	/**
	 * Builds the client on the first call and returns that same instance afterwards.
	 */
	private static ContentServerClient getContentServerClient() {
		if(contentServerClient == null) {
			contentServerClient = new ContentServerClient();
		}
		
		return contentServerClient;
	}

}
