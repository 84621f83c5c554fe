/* Stand-in for the client of the content server (a separate server that manages the files of the
 * titles). The file manager and image commands are carried out on the local file system: paths
 * are local paths. Every answer holds "ackType" ("ack" or "nack") and, on a nack, "error-message". */
package com.mirovio.cms.service.api.content;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ContentServerClient {

    private static final int RETRIES = 3;

    public Map<String, String> invokeFileManager(String uid, Map<String, String> params) {
        Map<String, String> response = new HashMap<>();
        try {
            switch (uid) {
                case "010758": // create file
                    write(params.get("Path"), unescapeXml(params.get("Content")).getBytes(StandardCharsets.UTF_8));
                    break;
                case "010705": // file size
                    response.put("FileSize", String.valueOf(Files.size(Paths.get(params.get("Path")))));
                    break;
                case "010760": // sizes of the files of a folder
                case "010709": // files of a folder
                    response.put("Result", fileList(listFiles(Paths.get(params.get("Path")), false)));
                    break;
                case "010761": // paths of the files of a folder
                    List<Path> files = listFiles(Paths.get(params.get("Directory")),
                            Boolean.parseBoolean(params.get("IsSubFolderIncluded")));
                    for (int i = 0; i < files.size(); i++) {
                        response.put("FileList" + i, files.get(i).toString());
                    }
                    break;
                case "010759": // is directory
                    response.put("IsDirectory", Files.isDirectory(Paths.get(params.get("Path"))) ? "True" : "False");
                    break;
                case "010713": // move
                    move(params.get("SourcePath"), params.get("DestinationPath"));
                    break;
                case "010766": // move a list of files
                    String[] sources = params.get("SourcePathList").split(",");
                    String[] destinations = params.get("DestinationPathList").split(",");
                    for (int i = 0; i < sources.length && i < destinations.length; i++) {
                        move(sources[i], destinations[i]);
                    }
                    break;
                case "010712": // copy
                    Path destination = Paths.get(params.get("DestinationPath"));
                    createParent(destination);
                    Files.copy(Paths.get(params.get("SourcePath")), destination, StandardCopyOption.REPLACE_EXISTING);
                    break;
                case "010720": // delete folder
                    deleteTree(Paths.get(params.get("dir")));
                    break;
                case "010721": // create folder
                    Files.createDirectories(Paths.get(params.get("dir")));
                    break;
                case "010708": // delete files
                    deleteFiles(params);
                    break;
                default:
                    return nack(response, "unknown file manager command " + uid);
            }
        } catch (IOException | RuntimeException e) {
            return nack(response, e.toString());
        }
        response.put("ackType", "ack");
        return response;
    }

    public Map<String, String> invokeImageMagick(String uid, Map<String, String> params) {
        Map<String, String> response = new HashMap<>();
        try {
            switch (uid) {
                case "01IM09": // image properties
                    imageProperties(Paths.get(params.get("inputImageFilePath")), response);
                    break;
                case "01IM04": // resize
                    Path output = Paths.get(params.get("outputImageFilePath"));
                    resize(Paths.get(params.get("inputImageFilePath")), output,
                            Integer.parseInt(params.get("resizeWidth")), Integer.parseInt(params.get("resizeHeight")));
                    response.put("imageLastModifyTime", String.valueOf(Files.getLastModifiedTime(output).toMillis()));
                    break;
                default:
                    return nack(response, "unknown image command " + uid);
            }
        } catch (IOException | RuntimeException e) {
            return nack(response, e.toString());
        }
        response.put("ackType", "ack");
        return response;
    }

    public String getFileContent(String path) {
        return new String(getFileContentAsBytes(path), StandardCharsets.UTF_8);
    }

    public String getFileContentWithRetry(String path) {
        UncheckedIOException last = null;
        for (int i = 0; i < RETRIES; i++) {
            try {
                return getFileContent(path);
            } catch (UncheckedIOException e) {
                last = e;
            }
        }
        throw last;
    }

    public byte[] getFileContentAsBytes(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public byte[] getImageFileContent(String path) {
        return getFileContentAsBytes(path);
    }

    public void saveBase64ImageContent(String filePath, String base64ImageContent) {
        try {
            write(filePath, Base64.getDecoder().decode(base64ImageContent));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, String> nack(Map<String, String> response, String message) {
        response.put("ackType", "nack");
        response.put("error-message", message);
        return response;
    }

    private static void write(String path, byte[] content) throws IOException {
        Path file = Paths.get(path);
        createParent(file);
        Files.write(file, content);
    }

    private static void createParent(Path file) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
    }

    private static void move(String source, String destination) throws IOException {
        Path target = Paths.get(destination);
        createParent(target);
        Files.move(Paths.get(source), target, StandardCopyOption.REPLACE_EXISTING);
    }

    private static List<Path> listFiles(Path dir, boolean recursive) throws IOException {
        try (Stream<Path> paths = recursive ? Files.walk(dir) : Files.list(dir)) {
            return paths.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    /** The files as the content server lists them: an XMLEncoder document of file objects. */
    private static String fileList(List<Path> files) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><java><array class=\"java.io.File\" length=\"")
                .append(files.size()).append("\">");
        for (Path file : files) {
            xml.append("<object class=\"java.io.File\"><void property=\"absolutePath\"><string>")
                    .append(escapeXml(file.toAbsolutePath().toString()))
                    .append("</string></void><void property=\"length\"><long>").append(Files.size(file))
                    .append("</long></void></object>");
        }
        return xml.append("</array></java>").toString();
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(dir)) {
            for (Path path : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(path);
            }
        }
    }

    private static void deleteFiles(Map<String, String> params) throws IOException {
        boolean removeEmptyParents = Boolean.parseBoolean(params.get("RemoveEmptyParentDir"));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!entry.getKey().startsWith("Path")) {
                continue;
            }
            Path file = Paths.get(entry.getValue());
            Files.deleteIfExists(file);
            Path parent = file.getParent();
            while (removeEmptyParents && parent != null && isEmptyDirectory(parent)) {
                Files.delete(parent);
                parent = parent.getParent();
            }
        }
    }

    private static boolean isEmptyDirectory(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return false;
        }
        try (Stream<Path> entries = Files.list(dir)) {
            return !entries.findAny().isPresent();
        }
    }

    private static void imageProperties(Path image, Map<String, String> response) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(image.toFile())) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext()) {
                throw new IOException("not an image: " + image);
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                response.put("imageWidth", String.valueOf(reader.getWidth(0)));
                response.put("imageHeight", String.valueOf(reader.getHeight(0)));
                response.put("imageFileFormat", reader.getFormatName().toUpperCase());
            } finally {
                reader.dispose();
            }
        }
        response.put("imageSize", String.valueOf(Files.size(image)));
        response.put("imageChecksum", md5(image));
        response.put("imageLastModifyTime", String.valueOf(Files.getLastModifiedTime(image).toMillis()));
    }

    private static void resize(Path input, Path output, int width, int height) throws IOException {
        BufferedImage source = ImageIO.read(input.toFile());
        if (source == null) {
            throw new IOException("not an image: " + input);
        }
        BufferedImage target = new BufferedImage(width, height,
                source.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = target.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(source, 0, 0, width, height, null);
        } finally {
            g.dispose();
        }
        createParent(output);
        String name = output.getFileName().toString();
        String format = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "png";
        if (!ImageIO.write(target, format, output.toFile())) {
            throw new IOException("cannot write image format " + format);
        }
    }

    private static String md5(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescapeXml(String text) {
        return text == null ? "" : text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
