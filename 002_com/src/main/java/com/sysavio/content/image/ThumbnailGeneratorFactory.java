package com.sysavio.content.image;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * A factory class for generating IThumbnailGenerator instances. Concrete
 * implementations of this class must be registered with the {@link ServiceLoader} facility using a 
 * provider-configuration file as specified in the {@link ServiceLoader} documentation. 
 */
public abstract class ThumbnailGeneratorFactory {

	private int preferredHeight;
	private int preferredWidth;
	private String thumbnailFormat;
	
	protected ThumbnailGeneratorFactory() {
		
	}
	
	/**
	 * Returns the first instance of this class registered with the {@link ServiceLoader} facility.
	 * @throws RuntimeException if no implementing class is found
	 */
	public static ThumbnailGeneratorFactory getInstance() {
		// Every call builds a new ServiceLoader, so each call yields a newly created provider and
		// setters on one instance do not reach the next.
		ServiceLoader<ThumbnailGeneratorFactory> serviceLoader= java.util.ServiceLoader.load(ThumbnailGeneratorFactory.class);
		Iterator<ThumbnailGeneratorFactory> iter= serviceLoader.iterator();
		// Only the first provider found on the class path is used, and any others are ignored.
		if( iter.hasNext() ) {
			return iter.next();
		} else {
			// Unchecked, so callers that do not catch it fail at the first use when no provider is
			// registered.
			throw new RuntimeException( "No " + ThumbnailGeneratorFactory.class.getName() + " implementation has been registered." );
		}
	}
	
	/**
	 * Create and return a {@link IThumbnailGenerator} instance.
	 */
	public abstract IThumbnailGenerator createThumbnailGenerator();

	/**
	 * Stays 0 until set; the factory does not check for zero or negative sizes.
	 */
	public int getPreferredHeight() {
		return preferredHeight;
	}

	public void setPreferredHeight(int preferredHeight) {
		this.preferredHeight = preferredHeight;
	}

	public int getPreferredWidth() {
		return preferredWidth;
	}

	public void setPreferredWidth(int preferredWidth) {
		this.preferredWidth = preferredWidth;
	}

	public String getThumbnailFormat() {
		return thumbnailFormat;
	}

	public void setThumbnailFormat(String thumbnailFormat) {
		this.thumbnailFormat = thumbnailFormat;
	}
	
	
}
