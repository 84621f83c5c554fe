/*
 * Reads the thumbnail height, width and output format from a resource bundle named after the
 * runtime class, and falls back to 100, 100 and PNG. It stores them through setters inherited from
 * the parent factory. The constructor reads all three values once, so every generator that
 * createThumbnailGenerator builds uses the values the bundle held at construction time.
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
	
	public DefaultThumbnailGeneratorFactory() {
		readPreferredHeight();
		readPreferredWidth();
		readOutputFormat();
	}
	
	@Override
	public IThumbnailGenerator createThumbnailGenerator() {
		// The factory's getters hold the values stored by the three read methods, which the
		// constructor has already run.
		return new ThumbnailGenerator(getPreferredHeight(), getPreferredWidth(), getThumbnailFormat());
	}
	
	/**
	 * A missing bundle, a missing key or a non-numeric value is caught and logged, which leaves
	 * -1. That and any configured zero or negative value fall back to 100, so "0", "-5" and "abc"
	 * all give a height of 100.
	 */
	private void readPreferredHeight() {
		
		int height = -1;
		try {
			// getClass().getName() is resolved at runtime, so a subclass looks up a bundle named
			// after itself rather than after this class.
			ResourceBundle bundle = ResourceBundle.getBundle(getClass().getName());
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
	
	/**
	 * Follows the same rules as the height: an unreadable, missing or non-positive value becomes
	 * 100.
	 */
	private void readPreferredWidth() {
		
		int width = -1;
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(getClass().getName());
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
	
	/**
	 * A missing key or a blank or whitespace-only value falls back to PNG. A non-blank value is
	 * stored untrimmed, so " png " is passed on with its spaces.
	 */
	private void readOutputFormat() {
		
		String format = null;
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(getClass().getName());
			format = bundle.getString(OUTPUT_FORMAT);
		} catch (Exception e) {
			logger.warn("Failed to read the output format to use for thumbnail image, using default value.", e);
		}
		if ((format == null) || (format.trim().length() == 0)) {
			format = OUTPUT_FORMAT_VALUE;
		}
		
		setThumbnailFormat(format);
		
	}
	
}
