/*
 * Holds one resize result as a mutable pair of a last-modified time string and the image bytes.
 */
package com.sysavio.content.image;

/**
 * The result of an image resize: the last-modified time and the image content.
 */
public class ResizeImageResult {
	private String lastModifiedTime; 
	/**
	 * The getter and setter hand out and store this array reference directly, so changes made
	 * through either side affect the held image.
	 */
	private byte[] imageContent;
	
	public ResizeImageResult(String lastModifiedTime, byte[] imageContent) {
		this.lastModifiedTime = lastModifiedTime;
		this.imageContent = imageContent;
	}
	
	/**
	 * Leaves both fields null until the setters run.
	 */
	public ResizeImageResult() {
		
	}
	
	public String getLastModifiedTime() {
		return lastModifiedTime;
	}
	public void setLastModifiedTime(String lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}
	public byte[] getImageContent() {
		return imageContent;
	}
	public void setImageContent(byte[] imageContent) {
		this.imageContent = imageContent;
	}
}
