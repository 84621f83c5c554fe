/*
 * Holds one title's resize request: a preferred height and width and a map from string keys to
 * per-image properties, which ThumbnailGeneratorProducer turns into JSON and publishes. Both
 * classes are plain mutable beans whose toString methods print every field for logging.
 */
package com.sysavio.watchpoint.pmm.title.message;

import java.util.Map;

public class ResizeImageMsg {
	
	private long titleId;
	private int preferredHeight;
	private int preferredWidth;
	/**
	 * Stored as the reference passed in, not copied, so the caller's later changes to the map show
	 * up in this message.
	 */
	private Map<String, ImageProps> imageProps;
	
	public ResizeImageMsg() {
	}
	/**
	 * Leaves titleId at 0, so callers set it through setTitleId before sending.
	 */
	public ResizeImageMsg(int preferredHeight, int preferredWidth, Map<String, ImageProps> imageProps) {
		this.preferredHeight = preferredHeight;
		this.preferredWidth = preferredWidth;
		this.imageProps = imageProps;
	}
	public Map<String, ImageProps> getImageProps() {
		return imageProps;
	}
	public void setImageProps(Map<String, ImageProps> imageProps) {
		this.imageProps = imageProps;
	}
	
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

	public long getTitleId() {
		return titleId;
	}

	public void setTitleId(long titleId) {
		this.titleId = titleId;
	}

	@Override
	public String toString() {
		// Appends imageProps through the map's own toString, which calls ImageProps.toString for
		// each value.
		return new StringBuilder().append("ResizeImageMsg [titleId=").append(titleId).append(", preferredHeight=")
				.append(preferredHeight).append(", preferredWidth=").append(preferredWidth).append(", imageProps=")
				.append(imageProps).append("]").toString();
	}

	//properties of a single image to resize
	public static class ImageProps {		
		private long assetId;
		private String type;
		private String thumbnailPath;
		private boolean forceResize = false;
		/**
		 * Leaves forceResize false, unlike the three-argument constructor, which always sets it
		 * true.
		 */
		public ImageProps() {
		}
		public ImageProps(long assertId, String type, String thumbnailPath) {
			this.assetId = assertId;
			this.type = type;
			this.thumbnailPath = thumbnailPath;
			this.forceResize = true;
		}
		/**
		 * The getter name differs from the field, so JSON serialisation writes "assertId" and
		 * reads it back through setAssertId; renaming either changes the message format.
		 */
		public long getAssertId() {
			return assetId;
		}
		public void setAssertId(long assertId) {
			this.assetId = assertId;
		}
		/**
		 * Writes the same field as setAssertId, so either name sets the asset id; only getAssertId
		 * reads it.
		 */
		public void setAssetId(long assertId) {
			this.assetId = assertId;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getThumbnailPath() {
			return thumbnailPath;
		}
		public void setThumbnailPath(String thumbnailPath) {
			this.thumbnailPath = thumbnailPath;
		}
		public boolean isForceResize() {
			return forceResize;
		}
		public void setForceResize(boolean forceResize) {
			this.forceResize = forceResize;
		}
		@Override
		public String toString() {
			return new StringBuilder().append("ImageProps [assetId=").append(assetId).append(", type=").append(type)
					.append(", thumbnailPath=").append(thumbnailPath).append(", forceResize=").append(forceResize)
					.append("]").toString();
		}		
				
	}	
}
