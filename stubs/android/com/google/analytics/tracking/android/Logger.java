/*
 * Stand-in for Google Analytics v3's Logger: keeps the level that the app sets for the library's own log.
 */
package com.google.analytics.tracking.android;

public class Logger {

    public enum LogLevel {
        VERBOSE, INFO, WARNING, ERROR
    }

    private LogLevel level = LogLevel.INFO;

    public void setLogLevel(LogLevel level) {
        this.level = level;
    }
}
