/*
 * Declares thumbnail generation from an input stream to an output stream, either at default size
 * or at a given width and height, and per title with a caller-supplied result list.
 */
package com.sysavio.content.image;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface IThumbnailGenerator {

	public abstract void generateThumbnail(InputStream is, OutputStream out) throws ThumbnailGenerationException;

	public abstract void generateThumbnail(InputStream is, OutputStream out, int width, int height) throws ThumbnailGenerationException;

	public abstract void generateTitleThumbnails(long titleId, List<GenerateThumbnailResult> resultList);

}
