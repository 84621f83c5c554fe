/*
 * Reads the thumbnail height, width and output format from a resource bundle named after the
 * runtime class. Each value falls back to 100, 100 or PNG when the bundle or key is missing, the
 * number is unparsable or not positive, or the format is blank. The results are stored through the
 * parent factory's setters, and createThumbnailGenerator builds each ThumbnailGenerator from those
 * stored values. Each read looks the bundle up on its own and logs a warning on failure.
 */
package com.sysavio.content.image;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class DefaultThumbnailGeneratorFactory extends ThumbnailGeneratorFactory {
    private static final Logger logger = Logger.getLogger(DefaultThumbnailGeneratorFactory.class);

    private static final String PREFERRED_HEIGHT = "preferredHeight";
    private static final String PREFERRED_WIDTH = "preferredWidth";
    private static final String OUTPUT_FORMAT = "outputFormat";

    private static final int PREFERRED_HEIGHT_VALUE = 100;
    private static final int PREFERRED_WIDTH_VALUE = 100;
    private static final String OUTPUT_FORMAT_VALUE = "PNG";

    /**
     * The three reads run here, so every generator created later sees the configured or default
     * values; each sets a separate property, so their order does not matter.
     */
    public DefaultThumbnailGeneratorFactory() {
        readPreferredHeight();
        readPreferredWidth();
        readOutputFormat();
    }

    @Override
    public IThumbnailGenerator createThumbnailGenerator() {
        return new ThumbnailGenerator(getPreferredHeight(), getPreferredWidth(), getThumbnailFormat());
    }

    // the bundle locale is supplied by the ResourceBundleLocaleModifier aspect
    private void readPreferredHeight() {
        // -1 marks "not read": a missing bundle, a missing key or a non-numeric value leaves it
        // unchanged. It and any read value of zero or below, such as "0" or "-50", become 100
        // below.
        int height = -1;
        try {
            // The runtime class name is used, so a subclass looks up a bundle under its own name.
            String name = getClass().getName();
            ResourceBundle bundle = ResourceBundle.getBundle(name);
            String heightValue = bundle.getString(PREFERRED_HEIGHT);
            height = Integer.parseInt(heightValue);
        } catch (Exception e) {
            logger.warn("Failed to read the preffered thumbnail image height, using default value.", e);
        }
        if (height <= 0) {
            height = PREFERRED_HEIGHT_VALUE;
        }
        setPreferredHeight(height);
    }

    private void readPreferredWidth() {
        int width = -1;
        try {
            String name = getClass().getName();
            ResourceBundle bundle = ResourceBundle.getBundle(name);
            String widthValue = bundle.getString(PREFERRED_WIDTH);
            width = Integer.parseInt(widthValue);
        } catch (Exception e) {
            logger.warn("Failed to read the preffered thumbnail image width, using default value.", e);
        }
        if (width <= 0) {
            width = PREFERRED_WIDTH_VALUE;
        }
        setPreferredWidth(width);
    }

    private void readOutputFormat() {
        String format = null;
        try {
            String name = getClass().getName();
            ResourceBundle bundle = ResourceBundle.getBundle(name);
            format = bundle.getString(OUTPUT_FORMAT);
        } catch (Exception e) {
            logger.warn("Failed to read the output format to use for thumbnail image, using default value.", e);
        }
        // A value of only spaces counts as missing and becomes PNG; a non-blank value is kept
        // untrimmed.
        if (format == null || format.trim().length() == 0) {
            format = OUTPUT_FORMAT_VALUE;
        }
        setThumbnailFormat(format);
    }
}
