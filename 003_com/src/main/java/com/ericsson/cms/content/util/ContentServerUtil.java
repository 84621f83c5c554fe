package com.ericsson.cms.content.util;

import com.ericsson.cms.service.api.content.ContentServerClient;
import com.sysavio.content.image.ImageProperties;
import com.sysavio.metadatamanager.util.XmlUtil;
import com.thoughtworks.xstream.XStream;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to communicate with the content server for content server related tasks.
 */
public class ContentServerUtil {

    /**
     * Operation codes sent to invokeFileManager, one per file-manager action. Each must match the
     * code the content server expects for that action.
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

    private static final String TRUE_STR = "True";

    private static final String FILE_SIZE_PARAM_NAME = "FileSize";

    private static final String IS_DIRECTORY_PARAM_NAME = "IsDirectory";

    private static final String PATH_PARAM_NAME_PREFIX = "Path";

    private static final String REMOVE_EMPTY_PARENT_DIRS_PARAM_NAME = "RemoveEmptyParentDir";

    private static final String NACK_TYPE = "nack";

    private static final String ERROR_MSG = "error-message";

    private static final String PATH_PARAMETER = "Path";

    private static final String CONTENT_PARAMETER = "Content";

    private static final String RESULT_PARAMETER = "Result";

    /**
     * Both queries run over the same serialized file list, and fileListSize pairs their results by
     * position.
     */
    private static final String SANFILE_XPATH = "//void[@property='absolutePath']/string";

    private static final String SANFILE_LENGTH_XPATH = "//void[@property='length']/long";

    private static final String SOURCE_PATH_PARAMETER = "SourcePath";

    private static final String DEST_PATH_PARAMETER = "DestinationPath";

    private static final String DIR_PARAMETER = "dir";

    private static final String INPUT_IMAGE_FILE_PATH = "inputImageFilePath";

    private static final String INPUT_IMAGE_FILE_PATHS = "inputImageFilePaths";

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
     * Operation codes sent to invokeImageMagick rather than the file manager.
     */
    private static final String RESIZE_IMAGE = "01IM04";

    private static final String GET_IMAGE_PROPERTIES = "01IM09";

    private static final String FILES_PATH_UID = "010761";

    private static final String DIRECTORY = "Directory";

    private static final String FILE_LIST = "FileList";

    private static final String IS_SUB_FOLDER_INCLUDED = "IsSubFolderIncluded";

    private static ContentServerClient contentServerClient;

    /**
     * This static XStream instance is not referenced by any method of this class.
     */
    private static XStream xStream = new XStream();

    private static final Logger logger = Logger.getLogger(ContentServerUtil.class);

    private ContentServerUtil() {
    }

    /**
     * Method to write content to content server via CMS service.
     *
     * @param path
     *            - File path to save the content.
     * @param content
     *            - File content to be saved.
     */
    public static void writeToContentServer(final String path, final String content) {
        final Map<String, String> param = new HashMap<String, String>();
        param.put(PATH_PARAMETER, path);
        // Content is XML-escaped before it is sent, presumably because the request is carried
        // inside XML. For example, "a<b" is sent as "a&lt;b".
        param.put(CONTENT_PARAMETER, StringEscapeUtils.escapeXml(content));
        final Map<String, String> response = getContentServerClient().invokeFileManager(CREATE_FILE_UID, param);
        validateResponse(response);
    }

    /**
     * Method to get the size of a file on content server via CMS service.
     *
     * @param path
     *            - File path.
     * @return - File size.
     */
    public static String fileSize(final String path) {
        final Map<String, String> param = new HashMap<String, String>();
        param.put(PATH_PARAMETER, path);
        final Map<String, String> response = getContentServerClient().invokeFileManager(FILE_SIZE_UID, param);
        // A nack response throws instead of returning a size.
        validateResponse(response);
        return response.get(FILE_SIZE_PARAM_NAME);
    }

    /**
     * Method to lists path size of files in the folder on content server via CMS service.
     *
     * @param folderPath
     *            - Folder path.
     * @return - a map contains all the file's abs path and it's size within the path.
     */
    public static Map<String, String> fileListSize(final String folderPath) {
        final Map<String, String> param = new HashMap<String, String>();
        param.put(PATH_PARAMETER, folderPath);
        final Map<String, String> response = getContentServerClient().invokeFileManager(FILES_SIZE_UID, param);
        validateResponse(response);
        final Map<String, String> filePathSizeMap = new HashMap<String, String>();
        final String result = response.get(RESULT_PARAMETER);
        logger.debug("result: " + result);
        if (result != null) {
            // If the result is not parseable XML, parseByXPath logs and returns an empty list, so
            // the map comes back empty rather than failing.
            final List<String> pathList = parseByXPath(result, SANFILE_XPATH);
            final List<String> sizeList = parseByXPath(result, SANFILE_LENGTH_XPATH);
            logger.debug("PathList: " + pathList);
            logger.debug("SizeList: " + sizeList);
            // Pairs paths and sizes by position, so it relies on both XPath queries returning
            // nodes in the same document order. A result with fewer size nodes than path nodes
            // throws IndexOutOfBoundsException, and a duplicate path keeps only the last size
            // seen.
            for (int i = 0; i < pathList.size(); i++) {
                filePathSizeMap.put(pathList.get(i), sizeList.get(i));
            }
            return filePathSizeMap;
        } else {
            return filePathSizeMap;
        }
    }

    /**
     * Method to lists path of files in all the folder and sub folder on content server via CMS service.
     *
     * @param folderPath
     *            - Folder path.
     * @return - a list contains all the file's abs path within the path.
     */
    public static List<String> getFilePaths(final String folderPath) {
        final Map<String, String> param = new HashMap<String, String>();
        param.put(DIRECTORY, folderPath);
        param.put(IS_SUB_FOLDER_INCLUDED, TRUE_STR);
        final Map<String, String> response = getContentServerClient().invokeFileManager(FILES_PATH_UID, param);
        validateResponse(response);
        final List<String> filePaths = new ArrayList<String>();
        // The response is a flat map, and every key starting with "FileList" carries one path.
        // HashMap iteration order means the returned list has no defined order.
        for (final Map.Entry<String, String> entry : response.entrySet()) {
            // Keys are checked for null before startsWith because HashMap allows a null key.
            if (entry.getKey() != null && entry.getKey().startsWith(FILE_LIST)) {
                filePaths.add(entry.getValue());
            }
        }
        return filePaths;
    }

    /**
     * Method to get image file properties from CMS service.
     *
     * @param filePath
     *            - location of a file on content server.
     * @return the image properties.
     */
    public static ImageProperties getImagePropeties(final String filePath) {
        final Map<String, String> param = new HashMap<String, String>();
        param.put(INPUT_IMAGE_FILE_PATH, filePath);
        final Map<String, String> response = getContentServerClient().invokeImageMagick(GET_IMAGE_PROPERTIES, param);
        validateResponse(response);
        // Width and height must be decimal integers. A missing or non-numeric value throws
        // NumberFormatException after the ack check has passed. The other properties are passed
        // through as strings.
        return new ImageProperties(filePath, Integer.parseInt(response.get(IMAGE_WIDTH)), Integer.parseInt(response
                .get(IMAGE_HEIGTH)), response.get(IMAGE_SIZE), response.get(IMAGE_CHECK_SUM), response
                .get(IMAGE_FILE_FORMAT), response.get(IMAGE_LAST_MODIFY_TIME));
    }

    /**
     * Method to resize image file by CMS service.
     *
     * @param inputImageFilePath
     *            - Image file that need to be resized.
     * @param outputImageFilePath
     *            - Resized image file location.
     * @param resizeWidth
     *            - Resize width.
     * @param resizeHeight
     *            - Resize height.
     * @return - Last modify time of resized image file.
     */
    public static String resizeImage(final String inputImageFilePath, final String outputImageFilePath,
            final String resizeWidth, final String resizeHeight) {
        final Map<String, String> param = new HashMap<String, String>();
        param.put(INPUT_IMAGE_FILE_PATH, inputImageFilePath);
        param.put(OUTPUT_IMAGE_FILE_PATH, outputImageFilePath);
        param.put(RESIZE_WIDTH, resizeWidth);
        param.put(RESIZE_HEIGHT, resizeHeight);
        // Always asks the server to force the resize.
        param.put(FORCE_RESIZE, "true");
        // A nack response throws instead of returning a modify time.
        final Map<String, String> response = getContentServerClient().invokeImageMagick(RESIZE_IMAGE, param);
        validateResponse(response);
        final String lastModifiedTime = response.get(IMAGE_LAST_MODIFY_TIME);
        logger.debug("Resize image completed: resized image last modified time is: " + lastModifiedTime);
        return lastModifiedTime;
    }

    public static String appendCData(final String param) {
        // The value is wrapped without escaping, so a param that itself contains "]]>" ends the
        // CDATA section early.
        return "<![CDATA[" + param + "]]>";
    }

    /**
     * Method to get the file content from content server via CMS service.
     *
     * @param path
     *            - File path.
     * @return - The file content.
     */
    public static String getFileContent(final String path) {
        return getContentServerClient().getFileContent(path);
    }

    /**
     * Method to get the file content from content server via CMS service, with retry.
     * 
     * @param path
     *            - File path.
     * @return - The file content.
     */
    public static String getFileContentWithRetry(final String path) {
        return getContentServerClient().getFileContentWithRetry(path);
    }

    /**
     * Method to get the file content from content server via CMS service.
     *
     * @param path
     *            - File path.
     * @return - The file content.
     */
    public static byte[] getFileContentAsBytes(final String path) {
        return getContentServerClient().getFileContentAsBytes(path);
    }

    /**
     * Method to get image content from content server via CMS service.
     *
     * @param path
     *            - File path.
     * @return - The image content.
     */
    public static byte[] getImageContent(final String path) {
        return getContentServerClient().getImageFileContent(path);
    }

    /**
     * Method to save base64 encode image to content server via CMS service.
     *
     * @param filePath
     *            - File location.
     * @param base64ImageContent
     *            - Base64 encode image.
     */
    public static void saveBase64ImageContent(final String filePath, final String base64ImageContent) {
        getContentServerClient().saveBase64ImageContent(filePath, base64ImageContent);
    }

    /**
     * Method to check if the file is a folder in content server via CMS service.
     *
     * @param path
     *            - File path.
     * @return - TRUE if the file is a folder. FALSE if it's not a folder.
     */
    public static boolean isDirectory(final String path) {
        final Map<String, String> param = new HashMap<String, String>();
        param.put(PATH_PARAMETER, path);
        final Map<String, String> response = getContentServerClient().invokeFileManager(IS_DIR_UID, param);
        validateResponse(response);
        // Any value other than "true", in any letter case, including a missing one, counts as not
        // a directory.
        return TRUE_STR.equalsIgnoreCase(response.get(IS_DIRECTORY_PARAM_NAME));
    }

    /**
     * Method to list all the files' path in a folder in content server via CMS service.
     *
     * @param path
     *            - Folder path.
     * @return - List of file absolute paths.
     */
    public static List<String> listSubFilePaths(final String path) {
        final Map<String, String> param = new HashMap<String, String>();
        param.put(PATH_PARAMETER, path);
        final Map<String, String> response = getContentServerClient().invokeFileManager(FILES_LIST_UID, param);
        validateResponse(response);
        final String result = response.get(RESULT_PARAMETER);
        // A missing Result entry gives an immutable empty list, while a present one gives a
        // mutable ArrayList.
        if (result != null) {
            return parseByXPath(result, SANFILE_XPATH);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Method to move a file in content server via CMS service.
     *
     * @param sourcePath
     *            - Source path.
     * @param destPath
     *            - Destination path.
     */
    public static void moveFile(final String sourcePath, final String destPath) {
        final Map<String, String> param = new HashMap<String, String>();
        param.put(SOURCE_PATH_PARAMETER, sourcePath);
        param.put(DEST_PATH_PARAMETER, destPath);
        final Map<String, String> response = getContentServerClient().invokeFileManager(FILE_MOVE_UID, param);
        validateResponse(response);
    }

    /**
     * Method to delete a folder from content server via CMS service.
     *
     * @param dir
     *            - Folder path.
     */
    public static void deleteFolder(final String dir) {
        final Map<String, String> param = new HashMap<String, String>();
        param.put(DIR_PARAMETER, dir);
        final Map<String, String> response = getContentServerClient().invokeFileManager(DELETE_FOLDER_UID, param);
        validateResponse(response);
    }

    /**
     * Method to create a folder in content server via CMS service.
     *
     * @param dir
     *            - Folder path.
     */
    public static void createFolder(final String dir) {
        final Map<String, String> param = new HashMap<String, String>();
        param.put(DIR_PARAMETER, dir);
        final Map<String, String> response = getContentServerClient().invokeFileManager(CREATE_FOLDER_UID, param);
        validateResponse(response);
    }

    /**
     * Method to move files in content server via CMS service.
     * 
     * @param srcs
     *            - Source paths.
     * @param dests
     *            - Destination paths.
     */
    public static void createFoldersAndMoveFiles(final Collection<String> srcs, final Collection<String> dests) {
        // A null or empty collection on either side makes this a silent no-op, so nothing is sent
        // to the server.
        if (CollectionUtils.isEmpty(srcs) || CollectionUtils.isEmpty(dests)) {
            return;
        }
        // Sources and destinations are sent as comma-joined lists, so a path containing a comma
        // would split into two entries. The two lists are paired by position, so both collections
        // must iterate in matching order and have equal size.
        final String srcList = StringUtils.join(srcs, ',');
        final String destList = StringUtils.join(dests, ',');

        final Map<String, String> param = new HashMap<String, String>();
        param.put("SourcePathList", srcList);
        param.put("DestinationPathList", destList);
        final Map<String, String> response = getContentServerClient().invokeFileManager(FILE_LIST_MOVE_UID, param);
        validateResponse(response);
    }
    
    /**
     * Parses content server results with a given xpath.
     *
     * @param sanFileResult
     *            - Content server result.
     * @param xpath
     *            - Xpath expression.
     * @return - Result string.
     */
    public static List<String> parseByXPath(final String sanFileResult, final String xpath) {
        // Any parse or XPath failure is logged and swallowed, and an empty list is returned.
        // Callers cannot tell a malformed result from a folder with no matches.
        final List<String> result = new ArrayList<String>();
        try {
            // The result is read as UTF-8 bytes, so any encoding declared inside the XML is
            // applied to UTF-8 input.
            final Document doc = XmlUtil.borrowDocumentBuilder().parse(IOUtils.toInputStream(sanFileResult, "UTF-8"));
            final XPathExpression expression = XmlUtil.borrowXpathFactory().newXPath().compile(xpath);
            final NodeList list = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);
            for (int i = 0; i < list.getLength(); i++) {
                final Node node = list.item(i);
                // Only text content is kept, so for the sanFile queries each entry is the text of
                // one <string> or <long> element, such as "/a/b.txt" or "2048".
                result.add(node.getTextContent());
            }
            return result;
        } catch (final Exception e) {
            logger.error("Fail to use xpath: " + xpath + " parse the sanFile result: " + sanFileResult, e);
        }
        return result;
    }

    /**
     * Method to delete files and its empty parent dirs in content server via CMS service.
     *
     * @param paths
     *            - File paths.
     */
    public static void deleteFileAndEmptyParentDir(final Collection<String> paths) {
        final Map<String, String> param = new HashMap<String, String>();
        int pathParamIndex = 0;
        // Paths are sent as numbered keys Path0, Path1, and so on, in the collection's iteration
        // order. For example, two paths give Path0 and Path1. An empty collection sends only the
        // remove-empty-parents flag, and a null collection throws NullPointerException.
        for (final String path : paths) {
            param.put(PATH_PARAM_NAME_PREFIX + pathParamIndex, path);
            pathParamIndex++;
        }
        param.put(REMOVE_EMPTY_PARENT_DIRS_PARAM_NAME, "true");
        final Map<String, String> response = getContentServerClient().invokeFileManager(DELETE_MULTIPLE_FILE_UID,
                param);
        validateResponse(response);
    }

    /**
     * Method to validate content server response.
     *
     * @param response
     *            - content server response.
     */
    private static void validateResponse(final Map<String, String> response) {
        // Throws NullPointerException when the response has no "ackType" entry; only a "nack"
        // value, in any letter case, is treated as failure, and any other value passes.
        if (response.get("ackType").equalsIgnoreCase(NACK_TYPE)) {
            // The server's error text is carried in the exception message so callers can report
            // why the call was refused.
            throw new ContentServerException("nack response received , error message: " + response.get(ERROR_MSG));
        }
    }

    /**
     * Method to get Content Server Client.
     *
     * @return - The content server client.
     */
    private static ContentServerClient getContentServerClient() {
        // The client is created lazily on first use. The check is not synchronized, so concurrent
        // first calls may each create a client and the last assignment wins.
        if (contentServerClient == null) {
            contentServerClient = new ContentServerClient();
        }
        return contentServerClient;
    }
}
