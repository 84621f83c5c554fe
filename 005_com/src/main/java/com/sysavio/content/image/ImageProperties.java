/*
 * Immutable holder of one image's reported properties: the constructor sets every field once and
 * the getters only return them, so changed values need a new instance. Width and height are ints,
 * while size, checksum, format and modification time stay strings exactly as passed in.
 */
package com.sysavio.content.image;

/**
 * What the content server reports about an image file: its size in pixels and bytes, checksum,
 * format and last modification time.
 */
public class ImageProperties {

    private final String path;
    private final int width;
    private final int height;
    /**
     * Kept as a string, so no unit is fixed and no number parsing happens here.
     */
    private final String size;
    private final String checksum;
    private final String format;
    private final String lastModifyTime;

    public ImageProperties(String path, int width, int height, String size, String checksum, String format,
            String lastModifyTime) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.size = size;
        this.checksum = checksum;
        this.format = format;
        this.lastModifyTime = lastModifyTime;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getSize() {
        return size;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getFormat() {
        return format;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }
}
