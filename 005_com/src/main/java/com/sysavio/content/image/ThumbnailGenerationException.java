package com.sysavio.content.image;

/**
 * Thumbnails of an image could not be generated.
 */
public class ThumbnailGenerationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ThumbnailGenerationException(String message) {
        super(message);
    }

    public ThumbnailGenerationException(String message, Throwable cause) {
        super(message, cause);
    }
}
