/*
 * Keeps a record's duration as text and converts it to whole seconds on request. When the text is
 * not a plain integer, it logs an error and returns 0.
 */
package com.sysavio.watchpoint.watchfolder.schema.json;

import org.apache.log4j.Logger;

public class Info {

    private static final Logger logger = Logger.getLogger(Info.class);

    private String duration;

    public String getDuration() {
        return duration;
    }

    /**
     * Integer.parseInt rejects surrounding spaces, decimals and values above Integer.MAX_VALUE. So
     * " 45" or "3000000000" log an error and give 0.
     */
    public int getDurationInSec()  {
        int result = 0;
        try {
            if (duration != null) {
                result = Integer.parseInt(duration);
            }
        } catch (NumberFormatException e) {
            logger.error("Unable to parse input duration; 0 will be used instead", e);
        }
        return result;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "Info{" +
                "duration='" + duration + '\'' +
                '}';
    }
}
