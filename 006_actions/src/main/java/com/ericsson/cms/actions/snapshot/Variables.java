package com.ericsson.cms.actions.snapshot;

/**
 * Process variable names shared by the snapshot actions. The string values are the keys stored in
 * the process, so renaming one breaks any process that already holds the old key.
 */
public final class Variables {
    public static final String PROCESS_ID = "processId";
    public static final String TOKEN_ID = "tokenId";

    /**
     * Full path of video file
     */
    public static final String VIDEO_FILE_FULL_PATH = "videoFilePath";

    /**
     * Folder to store image files
     */
    public static final String IMAGE_FOLDER = "imageFolder";

    /**
     * Name of extracted image file (including folder)
     */
    public static final String IMAGE_FILE_FULL_PATH = "imageFilePath";

    /**
     * Number of frames to grab per second from video
     */
    public static final String FRAMES_PER_SEC = "numOfFramesPerSec";

    /**
     * Number of frames to grab for entire video
     */
    public static final String NUM_FRAMES = "numOfFrames";

    /**
     * Provider Id for Video process
     */
    public static final String PROVIDER_ID = "providerId";

    /**
     * Holds only constants and is never instantiated.
     */
    private Variables() {

    }
}
