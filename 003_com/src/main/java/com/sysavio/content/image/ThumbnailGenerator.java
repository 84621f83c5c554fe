/*
 * Scales an image onto a fixed-size transparent canvas, keeping its aspect ratio and centring it,
 * then writes the result in the configured format. It can also send a whole title's resize
 * requests as one message to a producer service instead of doing the work itself. Size and format
 * are fixed at construction; the two-argument generateThumbnail uses the stored size, while the
 * four-argument one takes any size. The producer is looked up from the service registry on first
 * use and cached in a static field shared by all instances.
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
    
    // preferred target thumbnail size
    private int preferredHeight;
    private int preferredWidth;
    
    // thumbnail output format
    private String outputFormat;
    
    // When the source image is much smaller than the thumbnail, we don't want the 
    // scaled image to be significantly skewed from its aspect ratio.
    private double minAdjustPercent = 0.1;
    private static final Logger logger = Logger.getLogger(ThumbnailGenerator.class);

    // produces asynch thumbnail generation messages
    private static IThumbnailGeneratorProducer thumbnailGeneratorProducer;

    public ThumbnailGenerator (int preferredHeight, int preferredWidth, String outputFormat) {
        this.preferredHeight = preferredHeight;
        this.preferredWidth = preferredWidth;
        this.outputFormat = outputFormat;

    }

    /**
     * The stored size is passed height first, matching the four-argument parameter order.
     */
    public void generateThumbnail (InputStream imageStream, OutputStream thumbnailStream) throws ThumbnailGenerationException {
        generateThumbnail(imageStream, thumbnailStream, preferredHeight, preferredWidth);
    }
    
    @Override
    public void generateTitleThumbnails(long titleId, List<GenerateThumbnailResult> generateThumbnailResults) {
        // Any exception, including a failed lookup or a null list, is logged here and not
        // rethrown, so the caller cannot tell whether the message was sent.
        try {
            ResizeImageMsg msg = new ResizeImageMsg();
            Map<String, ResizeImageMsg.ImageProps> imageProps = new HashMap<>(generateThumbnailResults.size());
            for (GenerateThumbnailResult generateThumbnailResult : generateThumbnailResults) {
                ResizeImageMsg.ImageProps props = new ResizeImageMsg.ImageProps();
                props.setAssetId(generateThumbnailResult.getAsset().getId());
                props.setType(generateThumbnailResult.getAsset().getType());
                props.setThumbnailPath(generateThumbnailResult.getThumbnailPath());
                props.setForceResize(true);
                // Entries are keyed by original path, so when two results share one, only the
                // later one's properties are kept.
                imageProps.put(generateThumbnailResult.getOriginalPath(), props);
            }
            msg.setTitleId(titleId);
            msg.setImageProps(imageProps);
            msg.setPreferredHeight(preferredHeight);
            msg.setPreferredWidth(preferredWidth);
            getThumbnailGeneratorProducer().sendThumbnailGeneratorMessage(msg);
        } catch (Exception e) {
            logger.error("Failed to generate thumbnail", e);
        }
    }
    
    /**
     * A null lookup result is not cached as found, so the next call tries the registry again.
     */
    private static IThumbnailGeneratorProducer getThumbnailGeneratorProducer() {
        if (thumbnailGeneratorProducer == null) {
            thumbnailGeneratorProducer = (IThumbnailGeneratorProducer) ServiceRegistry.getDefault().lookup("thumbnail.generator.service");
        }
        return thumbnailGeneratorProducer;
    }

    public void generateThumbnail (InputStream imageStream,
                                   OutputStream thumbnailStream, 
                                   int thumbnailHeight, 
                                   int thumbnailWidth) throws ThumbnailGenerationException {
        
        BufferedImage image;
        
        try {
            // ImageIO.read returns null when no installed reader recognises the data, which is why
            // the null check below is needed as well.
            image = ImageIO.read(imageStream);
        } catch (IOException e) {
            String msg = "Failed to read the image from provided input stream, error: " + e.getLocalizedMessage();
            throw new ThumbnailGenerationException(msg, e);
        }
        
        if (image == null) {
            String msg = "Failed to read the image from provided input stream.";
            throw new ThumbnailGenerationException(msg);
        }

        // An ARGB canvas lets the areas not covered by the scaled image stay transparent.
        BufferedImage thumbnail = new BufferedImage(thumbnailWidth, thumbnailHeight, BufferedImage.TYPE_INT_ARGB);
        int imageHeight = image.getHeight(null);
        int imageWidth = image.getWidth(null);
        
        double imageRatio = (double) imageHeight/imageWidth;
        double thumbnailRatio = (double) thumbnailHeight/thumbnailWidth;

        int x = 0;
        int y = 0;
        int adjustedHeight = thumbnailHeight;
        int adjustedWidth = thumbnailWidth;
        
        // Ratios are height over width. For example, a 400-wide, 200-high image has ratio 0.5, and
        // a 100 by 100 thumbnail has 1.0. The else branch then gives adjustedHeight
        // ceil(100*0.5)=50 and y=(100-50)/2=25, so the image fills the width and sits centred
        // vertically. With equal ratios, neither branch runs and the image fills the whole canvas.
        if (imageRatio > thumbnailRatio) {
            adjustedWidth = (int) Math.ceil(thumbnailHeight/imageRatio);
            // For a 20-wide, 1000-high image in a 100 by 100 thumbnail, the ratio is 50 and
            // adjustedWidth is ceil(100/50)=2. The floor ceil(0.1*100)=10 raises it to 10 and x
            // becomes 45, so the image is stretched rather than drawn as a 2-pixel strip.
            int minAdjustedWidth = (int) Math.ceil(minAdjustPercent*thumbnailWidth);
            if (adjustedWidth < minAdjustedWidth) 
                adjustedWidth = minAdjustedWidth;
            x = (thumbnailWidth - adjustedWidth)/2;
        } else if (imageRatio < thumbnailRatio) {
            adjustedHeight = (int) Math.ceil(thumbnailWidth*imageRatio);
            int minAdjustedHeight = (int) Math.ceil(minAdjustPercent*thumbnailHeight);
            if (adjustedHeight < minAdjustedHeight) 
                adjustedHeight = minAdjustedHeight;
            y = (thumbnailHeight - adjustedHeight)/2;
        }

        Graphics2D graphics = null;
        try {
            graphics = thumbnail.createGraphics();
            // The Src composite makes the fill replace pixels with fully transparent black rather
            // than blending with them.
            graphics.setComposite(AlphaComposite.Src);
            graphics.setColor(new Color(0,0,0,0));
            graphics.fillRect(0, 0, thumbnailWidth, thumbnailHeight);
            graphics.drawImage(image, x, y, adjustedWidth, adjustedHeight, null);
        } finally {
            if (graphics != null) {
                graphics.dispose();
            }
        }
        
        try {
            // ImageIO.write returns false when no writer exists for the outputFormat name, so that
            // case is turned into an exception as well.
            if (!ImageIO.write(thumbnail, outputFormat, thumbnailStream)) {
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
