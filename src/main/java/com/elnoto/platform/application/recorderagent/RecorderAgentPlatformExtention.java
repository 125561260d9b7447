/*
 * Observes every type the container discovers and vetoes those annotated @RecorderAgent when
 * com.elnoto.config.RAConfig cannot be loaded, so a build lacking that class never registers
 * recorder-agent beans.
 */
package com.elnoto.platform.application.recorderagent;

import com.elnoto.platform.os.linux.LinuxPlatformExtension;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessAnnotatedType;

import org.apache.log4j.Logger;

/**
 *
 * Adds annotation to be added to all RA related code to prevent it from being executed by the CA
 */
public class RecorderAgentPlatformExtention implements Extension
{
    /**
     * The logger is named after LinuxPlatformExtension, so these veto messages appear under that
     * name.
     */
    private Logger log = CustomLoggerAwareLogger.getLogger(LinuxPlatformExtension.class);

    //--------------------------------------------------------------------------
    public <T> void processAnnotatedType(@Observes ProcessAnnotatedType<T> event)
    {
        boolean isRecorderAgent;
        try
        {
            // Runs once per discovered type; a ClassNotFoundException is the only signal used to
            // decide.
            Class.forName("com.elnoto.config.RAConfig");
            isRecorderAgent = true;
        }
        catch(ClassNotFoundException e)
        {
            isRecorderAgent = false;
        }

        RecorderAgent recAgent = event.getAnnotatedType().getJavaClass().getAnnotation(RecorderAgent.class);
        // Types without the annotation pass through untouched whatever the probe found.
        if(recAgent != null && !isRecorderAgent)
        {
            log.info("veto! " + event.getAnnotatedType().getJavaClass());
            event.veto();
        }
    }
}
