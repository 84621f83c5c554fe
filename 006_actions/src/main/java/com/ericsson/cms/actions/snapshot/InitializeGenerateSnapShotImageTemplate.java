package com.ericsson.cms.actions.snapshot;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Derives the snapshot settings from the video path and provider id, and stores them as process
 * variables for the later image-grab steps.
 */
public class InitializeGenerateSnapShotImageTemplate implements ActionHandler {
    private static final long serialVersionUID = 4526472295622776348L;

    @Override
    public void execute(ExecutionContext context) throws Exception {
        // process info
        long tokenId = context.getToken().getId();
        long processId = context.getProcessInstance().getId();

        // get video file name
        String videoFullPath = context.getVariable(Variables.VIDEO_FILE_FULL_PATH).toString();// "/content/newmedia/incoming/file1.avi"

        // get last file separator in video file path
        int lastIndexOfFileSeparator = videoFullPath.lastIndexOf("/");
        // A path with no forward slash falls back to backslash, so both separator styles give a
        // bare file name.
        if (lastIndexOfFileSeparator < 0) {
            lastIndexOfFileSeparator = videoFullPath.lastIndexOf("\\");
        }

        String videoFileName;
        if (lastIndexOfFileSeparator < 0) {
            videoFileName = videoFullPath;
        } else {
            videoFileName = videoFullPath.substring(lastIndexOfFileSeparator + 1);
        }

        // get the video file name without extension
        int indexOfFileExtension = videoFileName.lastIndexOf(".");
        String fileName;
        // Only the last dot counts, so "clip.v2.avi" becomes "clip.v2". A name with no dot is kept
        // whole.
        if (indexOfFileExtension < 0) {
            fileName = videoFileName;
        } else {
            fileName = videoFileName.substring(0, indexOfFileExtension);
        }

        // get folder to put images in
        String imageBaseFolder = "/content/derived";
        String providerId = context.getVariable(Variables.PROVIDER_ID).toString();

        // Each run gets a new timestamped folder, so repeated runs for one provider don't
        // overwrite earlier images.
        String imageFolder = getImageFolder(imageBaseFolder, providerId);
        // image full path e.g. /content/derived/<providerId>/<timestamp>/file1-1.jpg
        String imageFullPath = imageFolder + fileName + "-1" + ".jpg";

        // The folder ends with "/", so image paths can be built by appending a file name directly.
        context.setVariable(Variables.IMAGE_FOLDER, imageFolder);

        // total number of frames
        context.setVariable(Variables.NUM_FRAMES, "1");

        // number of images to take per second
        context.setVariable(Variables.FRAMES_PER_SEC, "1");

        // set the current image path
        context.setVariable(Variables.IMAGE_FILE_FULL_PATH, imageFullPath);

        // set tokenId
        context.setVariable(Variables.TOKEN_ID, Long.toString(tokenId));

        // set process Id
        context.setVariable(Variables.PROCESS_ID, Long.toString(processId));
    }

    String getImageFolder(String imageBaseFolder, String providerId) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. Runs within
        // the same second get the same folder.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String timeStamp = format.format(new Date());
        String imageFolder = imageBaseFolder + "/" + providerId + "/" + timeStamp + "/";

        return imageFolder;
    }

}
