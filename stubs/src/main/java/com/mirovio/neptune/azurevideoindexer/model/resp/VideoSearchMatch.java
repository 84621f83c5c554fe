/* Stand-in for the Azure Video Indexer client's match in a video (see AzureVideoIndexerClient). */
package com.mirovio.neptune.azurevideoindexer.model.resp;

public class VideoSearchMatch {

    private final String startTime;
    private final String type;
    private final String text;
    private final String exactText;

    public VideoSearchMatch(String startTime, String type, String text, String exactText) {
        this.startTime = startTime;
        this.type = type;
        this.text = text;
        this.exactText = exactText;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getExactText() {
        return exactText;
    }
}
