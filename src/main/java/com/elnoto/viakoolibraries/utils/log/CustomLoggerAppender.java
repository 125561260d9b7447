/*
 * Appender that accepts every event and discards it: append and close do nothing, and no layout is
 * needed.
 */
package com.elnoto.viakoolibraries.utils.log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

@Deprecated
public class CustomLoggerAppender extends AppenderSkeleton {

    @Override
    protected void append(LoggingEvent event) {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean requiresLayout() {
        return false;
    }
}
