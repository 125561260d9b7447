/*
 * Supplies an injected log4j Logger named after the class that declares the injection point, so
 * each class logs under its own name.
 */
package com.elnoto.platform.logging;

import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

import org.apache.log4j.Logger;

@ApplicationScoped
public class LogFactory
{
    @Produces
    Logger createLogger(InjectionPoint injectionPoint)
    {
        return CustomLoggerAwareLogger.getLogger(injectionPoint.getMember().getDeclaringClass().getName());
    }
}
