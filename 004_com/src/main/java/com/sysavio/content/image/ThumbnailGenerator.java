package com.sysavio.content.image;

import com.ericsson.cms.content.util.ContentServerUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * This thumbnail generator scales the larger side of the original image to the
 * correspondent side of the thumbnail, while the smaller side of the image is
 * limited by the correspondent side of the thumbnail using letterboxing
 * (pillarboxing) to make the aspect ratio of the original image maintained in
 * the resulting thumbnail.
 */
public class ThumbnailGenerator implements IThumbnailGenerator {
	/**
	 * Preferred thumbnail's heights.
	 */
	private int preferredHeight;

	/**
	 * Preferred thumbnail's width.
	 */
	private int preferredWidth;

	/**
	 * Output format.
	 */
	private String outputFormat;

	/**
	 * The percentage of min adjusted size.
	 */
	private double minAdjustPercent = 0.1;
	
	// Actual thumbnail height after generating thumbnail. 
	private int actualHeight;
	// Actual thumbnail width after generating thumbnail.
	private int actualWidth;

	private static final Logger logger = Logger.getLogger(ThumbnailGenerator.class);

	/**
	 * Constructs a new instance of the <code>ThumbnailGenerator</code> with
	 * supplied preferred thumbnail size and output image format.
	 * 
	 * @param thumbnailHeight
	 *            the height of the generated thumbnail
	 * @param thumbnailWidth
	 *            the width of the generated thumbnail.
	 * @param outputFormat
	 *            the output format, i.e. "png", "jpg".
	 */
	public ThumbnailGenerator(int thumbnailHeight, int thumbnailWidth, String outputFormat) {
		this.preferredHeight = thumbnailHeight;
		this.preferredWidth = thumbnailWidth;
		this.outputFormat = outputFormat;
	}

	public void generateThumbnail(InputStream imageStream, OutputStream thumbnailStream)
			throws ThumbnailGenerationException {

		this.generateThumbnail(imageStream, thumbnailStream, this.preferredHeight, this.preferredWidth);
	}

	/**
	 * Determine the actual thumbnail height and width from the original image height and width and the preferred thumbnail height and width
	 * @param preferredHeight
	 * @param preferredWidth
	 * @param originalImageHeight
	 * @param originalImageWidth
	 */
	protected void determineThumbnailHeightandWidth(int preferredHeight, int preferredWidth, int originalImageHeight, int originalImageWidth) {
		// Stores the result in actualWidth and actualHeight, which getActualWidth and
		// getActualHeight then return. Each call overwrites the previous values.
		logger.debug("Checking: preferredHeight: +  " + preferredHeight + " preferredWidth: " + preferredWidth + " originalImageWidth: "
				+ originalImageWidth  + "originalImageHeight " + originalImageHeight);
		// Initialize the actual height and width to the preferred height and width
		actualWidth = preferredWidth;
		actualHeight = preferredHeight;
		
		// Example: a preferred size of 200x150 and an original of 1920x1080 give scale =
		// min(0.1042, 0.1389) = 0.1042, so the result is 200x112. The int cast truncates 112.5
		// down to 112.
		double scale = determineImageScale(originalImageWidth, originalImageHeight, preferredWidth, preferredHeight);
		actualWidth = (int) (scale * originalImageWidth);
		actualHeight = (int) (scale * originalImageHeight);
		
		logger.debug("Checking: scale: " + scale + " actualWidth: " + actualWidth + " actualHeight: " + actualHeight);
	}
	
	/**
	 * Determines the scale factor from a source image dimensions to a target image.
	 * A larger scale indicates a bigger image.
	 *
	 * @param sourceWidth the width of the image to scale from.
	 * @param sourceHeight the height of the image to scale from.
	 * @param targetWidth the desired scaled image width.
	 * @param targetHeight the desired scaled image height.
	 *
	 * @return the scale factor.
	 */
	private double determineImageScale(int sourceWidth, int sourceHeight, int targetWidth, int targetHeight) {
		// Both source dimensions must be positive. Taking the smaller ratio keeps the whole image
		// inside the target box.
		double scalex = (double) targetWidth / sourceWidth;
		double scaley = (double) targetHeight / sourceHeight;
		logger.debug("Checking: scalex: " + scalex + " scaley " + scaley);

		return Math.min(scalex, scaley);
	}

	@Override
	public void generateTitleThumbnail(String originalImageUrl, String thumbnailUrl, int originalImageHeight, int originalImageWidth) throws ThumbnailGenerationException {
		// Determine the thumbnail's width and height
		determineThumbnailHeightandWidth(preferredHeight,
				preferredWidth, originalImageHeight, originalImageWidth);
		// Any failure from the resize call is rethrown as ThumbnailGenerationException, with the
		// cause attached.
		try {
			logger.debug("Start to call imageMagic to generate title thumbnail....");
			// Invoke image magic resize function to generate title thumbnail
			ContentServerUtil.resizeImage(originalImageUrl, thumbnailUrl, String.valueOf(actualWidth), String.valueOf(actualHeight));
		}catch (Exception e){
			String msg = "Failed to generate thumbnail, " + e.getMessage();
			throw new ThumbnailGenerationException(msg, e);
		}
		
	}

	public void generateThumbnail(InputStream imageStream, OutputStream thumbnailStream, int thumbnailHeight,
			int thumbnailWidth) throws ThumbnailGenerationException {
		BufferedImage image = null;

		try {
			image = ImageIO.read(imageStream);
		} catch (IOException e) {
			String msg = "Failed to read the image from provided input stream, error: " + e.getLocalizedMessage();
			throw new ThumbnailGenerationException(msg, e);
		}

		// ImageIO.read returns null instead of throwing when no installed reader recognizes the
		// stream.
		if (image == null) {
			String msg = "Failed to read the image from provided input stream.";

			throw new ThumbnailGenerationException(msg);
		}

		BufferedImage thumbnail = new BufferedImage(thumbnailWidth, thumbnailHeight, BufferedImage.TYPE_INT_ARGB);

		int imageHeight = image.getHeight(null);
		int imageWidth = image.getWidth(null);
		double imageRatio = (double) imageHeight / (double) imageWidth;
		double thumbnailRatio = (double) thumbnailHeight / (double) thumbnailWidth;

		int x = 0;
		int y = 0;
		int adjustedHeight = thumbnailHeight;
		int adjustedWidth = thumbnailWidth;
		int minAdjustedWidth, minAdjustedHeight;

		// Example: a 100x100 thumbnail with a 400-wide, 800-high image gives imageRatio 2. Then
		// adjustedWidth = ceil(100/2) = 50 and x = 25, which centres the image with transparent
		// bars at the sides. When the ratios are equal, the image fills the whole thumbnail.
		if (imageRatio > thumbnailRatio) {
			adjustedWidth = (int) Math.ceil(thumbnailHeight / imageRatio);

			// This keeps very narrow images at least 10% of the thumbnail width wide, which is
			// ceil(0.1*100) = 10 pixels for a 100-wide thumbnail.
			minAdjustedWidth = (int) Math.ceil(this.minAdjustPercent * thumbnailWidth);
			if (adjustedWidth < minAdjustedWidth) {
				adjustedWidth = minAdjustedWidth;
			}

			x = (thumbnailWidth - adjustedWidth) / 2;
		} else if (imageRatio < thumbnailRatio) {
			adjustedHeight = (int) Math.ceil(thumbnailWidth * imageRatio);

			minAdjustedHeight = (int) Math.ceil(this.minAdjustPercent * thumbnailHeight);
			if (adjustedHeight < minAdjustedHeight) {
				adjustedHeight = minAdjustedHeight;
			}

			y = (thumbnailHeight - adjustedHeight) / 2;
		}

		Graphics2D graphics = null;

		try {
			graphics = thumbnail.createGraphics();
			// using transparent color for the background
			graphics.setComposite(AlphaComposite.Src);
			graphics.setColor(new Color(0, 0, 0, 0));
			graphics.fillRect(0, 0, thumbnailWidth, thumbnailHeight);
			graphics.drawImage(image, x, y, adjustedWidth, adjustedHeight, null);
		} finally {
			// The graphics context is released even when drawing throws.
			if (graphics != null) {
				graphics.dispose();
			}
		}

		try {
			// A false result means no ImageIO writer for outputFormat accepted this image.
			if (!ImageIO.write(thumbnail, this.outputFormat, thumbnailStream)) {
				String msg = "Failed to write the thumbnail to provided output stream.";

				throw new ThumbnailGenerationException(msg);
			}
		} catch (IOException e) {
			String msg = "Failed to write the thumbnail to the provided output stream, error: " + e.getLocalizedMessage();

			throw new ThumbnailGenerationException(msg, e);
		}

	}

	/**
	 * @return the preferred height
	 */
	public int getPreferredHeight() {
		return this.preferredHeight;
	}

	/**
	 * @return the preferred width
	 */
	public int getPreferredWidth() {
		return this.preferredWidth;
	}

	/**
	 * @return the outputFormat
	 */
	public String getOutputFormat() {
		return this.outputFormat;
	}

	public int getActualHeight() {
		return actualHeight;
	}

	public int getActualWidth() {
		return actualWidth;
	}

}
