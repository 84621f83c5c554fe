/*
 * Immutable holder for one match: start time, type, matched text and exact text, all kept as
 * strings as given, with getters only and no null checks.
 */
package com.ericsson.cms.search;

/**
 * Where the video indexer found a searched insight in a title's video.
 */
public class AVIMatchItem {

    private final String startTime;
    private final String type;
    private final String text;
    private final String exactText;

    public AVIMatchItem(String startTime, String type, String text, String exactText) {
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
