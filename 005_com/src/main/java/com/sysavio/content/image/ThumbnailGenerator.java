/*
 * Turns an image stream into a fixed-size transparent thumbnail that keeps the image's aspect
 * ratio, centres it on the canvas and encodes it in the configured format. It also batches resize
 * requests for a title into one message and hands it to a producer looked up from the service
 * registry. The two-stream generateThumbnail uses the preferred size given at construction.
 * Neither stream is closed here, so the caller owns both.
 */
package com.sysavio.content.image;

import com.sysavio.watchpoint.pmm.title.message.IThumbnailGeneratorProducer;
import com.sysavio.watchpoint.pmm.title.message.ResizeImageMsg;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class ThumbnailGenerator implements IThumbnailGenerator {

    private int preferredHeight;
    private int preferredWidth;
    private String outputFormat;
    
    /**
     * Sets the smallest share of the thumbnail side that a scaled side may shrink to: with a
     * 100-pixel side the scaled side never drops below ceil(0.1 * 100) = 10.
     */
    private double minAdjustPercent = 0.1;
    
    private static final Logger logger = Logger.getLogger(ThumbnailGenerator.class);

    /**
     * Set on the first successful lookup and then reused by every instance, because the field is
     * static.
     */
    private static IThumbnailGeneratorProducer thumbnailGeneratorProducer;

    public ThumbnailGenerator(int preferredHeight, int preferredWidth, String outputFormat) {
        this.preferredHeight = preferredHeight;
        this.preferredWidth = preferredWidth;
        this.outputFormat = outputFormat;
    }
    
    public void generateThumbnail(InputStream imageStream, OutputStream thumbnailStream) throws ThumbnailGenerationException {
        generateThumbnail(imageStream, thumbnailStream, preferredHeight, preferredWidth);
    }

    /**
     * Puts each result into a map keyed by its original path, so a later result with the same
     * original path replaces an earlier one. Only height and width go into the message, not the
     * output format. Any exception, including a failed lookup or send, is logged and swallowed, so
     * the caller gets no failure signal.
     */
    @Override
    public void generateTitleThumbnails(long titleId, List<GenerateThumbnailResult> generateThumbnailResults) {
        try {
            ResizeImageMsg msg = new ResizeImageMsg();
            Map<String, ResizeImageMsg.ImageProps> imageProps = new HashMap<>(generateThumbnailResults.size());
            for (GenerateThumbnailResult generateThumbnailResult : generateThumbnailResults) {
                ResizeImageMsg.ImageProps props = new ResizeImageMsg.ImageProps();
                props.setAssetId(generateThumbnailResult.getAsset().getId());
                props.setType(generateThumbnailResult.getAsset().getType());
                props.setThumbnailPath(generateThumbnailResult.getThumbnailPath());
                props.setForceResize(true); // always resize, even if the original asset is unchanged
                imageProps.put(generateThumbnailResult.getOriginalPath(), props);
            }
            msg.setTitleId(titleId);
            msg.setImageProps(imageProps);
            msg.setPreferredHeight(preferredHeight);
            msg.setPreferredWidth(preferredWidth);

            getThumbnailGeneratorProducer().sendThumbnailGeneratorMessage(msg);
        } catch (Exception e) {
            logger.error("Failed to generate thumbnail, " + e.getMessage());
        }
    }

    private static IThumbnailGeneratorProducer getThumbnailGeneratorProducer() {
        // If the lookup returns null, the field stays null and the next call looks it up again.
        if (thumbnailGeneratorProducer == null) {
            thumbnailGeneratorProducer = (IThumbnailGeneratorProducer) ServiceRegistry.getDefault().lookup("thumbnail.generator.service");
        }
        return thumbnailGeneratorProducer;
    }


    /**
     * The canvas is always exactly thumbnailWidth by thumbnailHeight. The image is scaled into it
     * and the parts it does not cover stay transparent.
     */
    public void generateThumbnail(InputStream imageStream, OutputStream thumbnailStream, int thumbnailHeight, int thumbnailWidth) 
		    throws ThumbnailGenerationException {
		
		BufferedImage image;
		try {
			image = ImageIO.read(imageStream);
		} catch (IOException e) {
			String msg = "Failed to read the image from provided input stream, error: " + e.getLocalizedMessage();
			throw new ThumbnailGenerationException(msg, e);
		}
		
		// ImageIO.read returns null, rather than throwing, when no registered reader recognises
		// the stream.
		if (image == null) {
			String msg = "Failed to read the image from provided input stream.";
			throw new ThumbnailGenerationException(msg);
		}
		
		// Create our thumbnail image container
		BufferedImage thumbnail = new BufferedImage(thumbnailWidth, thumbnailHeight, BufferedImage.TYPE_INT_ARGB);
		
		// Getting the dimension of the image
		int imageHeight = image.getHeight(null);
		int imageWidth = image.getWidth(null);
		
		// Both ratios are height over width. Comparing them picks which side to shrink. If the
		// ratios are equal, neither branch runs and the image fills the whole canvas.
		double imageRatio = ((double)imageHeight)/imageWidth;
		double thumbnailRatio = ((double)thumbnailHeight)/thumbnailWidth;
		
		int x = 0, y = 0;
		int adjustedHeight = thumbnailHeight;
		int adjustedWidth = thumbnailWidth;
		
		// Example: a 400-high, 200-wide image has a ratio of 2.0 against 1.0 for a 100x100
		// thumbnail. The width becomes ceil(100 / 2.0) = 50, which is above the minimum of 10, and
		// x = (100 - 50) / 2 = 25, so the image is drawn at (25, 0) at 50x100.
		if (imageRatio > thumbnailRatio) {
			// The image is relatively taller than the thumbnail area, adjust the thumbnail width
			adjustedWidth = (int) Math.ceil(thumbnailHeight/imageRatio);
			int minAdjustedWidth = (int)Math.ceil((minAdjustPercent * thumbnailWidth));
			if (adjustedWidth < minAdjustedWidth) {
				// The thumbnail would be too skinny, let's keep a minimum
				adjustedWidth = minAdjustedWidth;			
			}
			// Integer division floors, so an odd leftover puts the extra pixel on the right.
			x = (thumbnailWidth - adjustedWidth) / 2;
		} else if (imageRatio < thumbnailRatio) {		    
			// The image is relatively wider than the thumbnail area, adjust the thumbnail height
			adjustedHeight = (int) Math.ceil(thumbnailWidth * imageRatio);
			// Example: a 10-high, 400-wide image has a ratio of 0.025. The height becomes ceil(100
			// * 0.025) = 3, which is raised to the minimum of 10, and y = 45. The image is then
			// stretched past its true ratio.
			int minAdjustedHeight = (int)Math.ceil((minAdjustPercent * thumbnailHeight));
			if (adjustedHeight < minAdjustedHeight) {
				// The thumbnail would be too flat, let's keep a minimum
				adjustedHeight = minAdjustedHeight;			
			}			
			y = (thumbnailHeight - adjustedHeight) / 2;
		}

		Graphics2D graphics = null;
		try {
			// Draw the image into the newly created thumbnail
			graphics = thumbnail.createGraphics();
			// Sets AlphaComposite to Src in order to overwrite destination pixel with source pixel, including transparent pixel
			graphics.setComposite(AlphaComposite.Src);
			// Clear the Graphics2D with transparent color
			graphics.setColor(new Color(0, 0, 0, 0));
			// Under the Src composite this fill writes fully transparent pixels across the whole
			// ARGB canvas, so the margins stay transparent and keep their alpha in the output.
			graphics.fillRect(0, 0, thumbnailWidth, thumbnailHeight);
			// The image is scaled to the adjusted size. A null observer is passed because a
			// BufferedImage is already fully loaded.
			graphics.drawImage(image, x, y, adjustedWidth, adjustedHeight, null);
		} finally {
			if (graphics != null) {
				graphics.dispose();
			}
		}
		
		// Write the thumbnail to the output stream using the configured output format
		try {
			// ImageIO.write returns false when no registered writer can encode this image under
			// the format name. That case is turned into an exception, just as an IOException is.
			if (!ImageIO.write(thumbnail, getOutputFormat(), thumbnailStream)) {
				String msg = "Failed to write the thumbnail to provided output stream.";
				throw new ThumbnailGenerationException(msg);
			}
		} catch (IOException e) {
			String msg = "Failed to write the thumbnail to the provided output stream, error: " + e.getLocalizedMessage();
			throw new ThumbnailGenerationException(msg, e);
		}
		
	}

	public int getPreferredHeight() {
		return preferredHeight;
	}
	
	public int getPreferredWidth() {
		return preferredWidth;
	}
	
	public String getOutputFormat() {
		return outputFormat;
	}
	
}
