/* Stand-in for the platform's logger for code that runs without a title context: a log4j Logger
 * that writes through the logger it wraps (same name, level and appenders). */
package com.mirovio.neptune.common.log;

import org.apache.log4j.Logger;

public class TitleWoContextLogger extends Logger {

    public TitleWoContextLogger(Logger logger) {
        super(logger.getName());
        this.repository = logger.getLoggerRepository();
        this.parent = logger;
        setAdditivity(true);
    }
}
