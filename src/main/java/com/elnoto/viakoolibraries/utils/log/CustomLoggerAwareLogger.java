/*
 * Log4j Logger subclass whose info and error calls attach string properties to each LoggingEvent
 * before the appenders receive it. The static getLogger methods pass a
 * CustomLoggerAwareLoggerFactory to Logger.getLogger, so the repository creates this subclass.
 * Each log method repeats Logger's two checks, first the repository threshold and then the
 * effective level, and then calls the extended forcedLog.
 */
package com.elnoto.viakoolibraries.utils.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggerFactory;
import org.apache.log4j.spi.LoggingEvent;

@Deprecated
public class CustomLoggerAwareLogger extends Logger{

    private static final String FQCN = CustomLoggerAwareLogger.class.getName();

    // Make sure we don't create instance without factory.
    protected CustomLoggerAwareLogger(String name) {
        super(name);
    }

    public static CustomLoggerAwareLogger getLogger( String name ) {
        return getLogger( name, new CustomLoggerAwareLoggerFactory() );
    }

    public static CustomLoggerAwareLogger getLogger( Class clazz ) {
        return getLogger( clazz.getName(), new CustomLoggerAwareLoggerFactory() );
    }

    public static CustomLoggerAwareLogger getLogger( String name, LoggerFactory factory ) {
        // The cast holds only if the repository created this name through such a factory; a logger
        // of the same name made earlier by another factory causes a ClassCastException.
        return ( CustomLoggerAwareLogger ) Logger.getLogger( name,factory );
    }

    public void info( Object message, boolean allowDuplicates ) {
        if ( !repository.isDisabled( Priority.INFO_INT ) ) {
            // INFO passes when it is at or above the effective level, e.g. an effective WARN
            // blocks it.
            if ( Level.INFO.isGreaterOrEqual( getEffectiveLevel() ) )
                forcedLog( FQCN, Level.INFO, message, null, allowDuplicates, false );
        }
    }

    public void info( Object message, Throwable t, boolean allowDuplicates ) {
        if ( !repository.isDisabled( Priority.INFO_INT ) ) {
            if ( Level.INFO.isGreaterOrEqual( getEffectiveLevel() ) )
                forcedLog( FQCN, Level.INFO, message, t, allowDuplicates, false );
        }
    }

    /**
     * Every error is marked exception=true and leaves allowDuplicates unset.
     */
    @Override
    public void error( Object message, Throwable t ) {
        if ( !repository.isDisabled( Priority.ERROR_INT ) ) {
            if ( Level.ERROR.isGreaterOrEqual( getEffectiveLevel() ) )
                forcedLog( FQCN, Level.ERROR, message, t, null, true );
        }
    }

    /**
     * Logs an error marked as an exception, same as error(Object, Throwable).
     */
    @Deprecated
    public void exception( Object message, Throwable t ) {
        if ( !repository.isDisabled( Priority.ERROR_INT ) ) {
            if ( Level.ERROR.isGreaterOrEqual( getEffectiveLevel() ) )
                forcedLog( FQCN, Level.ERROR, message, t, null, true );
        }
    }

    /**
     * A null allowDuplicates adds no property; true or false is stored as the string "true" or
     * "false".
     */
    protected void forcedLog(String fqcn, Priority level, Object message, Throwable t, Boolean allowDuplicates, boolean exception) {
        final LoggingEvent e = new LoggingEvent(fqcn, this, level, message, t);
        if (allowDuplicates != null) e.setProperty("allowDuplicates", allowDuplicates ? "true" : "false");
        if (exception) e.setProperty("exception", "true");
        callAppenders(e);
    }
}
