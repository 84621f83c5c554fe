/*
 * Holds the constant pieces of the keyframe directory path and the assetId variable key. Its
 * private constructor prevents instances.
 */
package com.sysavio.watchpoint.cms.action.ffmpeg;

public final class FFMPEGVariables {

	public static final String DIR_PATH = "/content/keyframes/";
	public static final String KEYFRAMES_PATH_NAME = "keyframes/";
	public static final String ASSET_ID = "assetId";
	
	private FFMPEGVariables() {}
}
