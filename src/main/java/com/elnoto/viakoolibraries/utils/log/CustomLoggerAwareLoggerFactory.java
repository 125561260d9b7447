/*
 * Creates CustomLoggerAwareLogger instances for log4j. Its package-private constructor limits
 * creation to this package.
 */
package com.elnoto.viakoolibraries.utils.log;

import org.apache.log4j.spi.LoggerFactory;

@Deprecated
public class CustomLoggerAwareLoggerFactory implements LoggerFactory {

    CustomLoggerAwareLoggerFactory() {
    }

    @Override
    public CustomLoggerAwareLogger makeNewLoggerInstance(String name) {
        return new CustomLoggerAwareLogger( name );
    }
}
