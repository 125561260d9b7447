/*
 * A CDI portable extension that removes @CollectorAgent-annotated types from deployment unless
 * com.elnoto.config.CAConfig can be loaded, so collector-agent beans exist only where that class
 * is present.
 */
package com.elnoto.platform.application.collectoragent;

import com.elnoto.platform.os.linux.LinuxPlatformExtension;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessAnnotatedType;

import org.apache.log4j.Logger;

public class CollectorAgentPlatformExtension implements Extension
{
    /**
     * Logs under LinuxPlatformExtension's logger name, not this class's.
     */
    private Logger log = CustomLoggerAwareLogger.getLogger(LinuxPlatformExtension.class);

    //--------------------------------------------------------------------------
    public <T> void processAnnotatedType(@Observes ProcessAnnotatedType<T> event)
    {
        boolean isCollectorAgent;
        try
        {
            // The class probe repeats for every discovered type; only whether loading succeeds
            // matters.
            Class.forName("com.elnoto.config.CAConfig");
            isCollectorAgent = true;
        }
        catch(ClassNotFoundException e)
        {
            isCollectorAgent = false;
        }

        CollectorAgent collectorAgent = event.getAnnotatedType().getJavaClass().getAnnotation(CollectorAgent.class);
        if(collectorAgent != null && !isCollectorAgent)
        {
            log.info("veto! " + event.getAnnotatedType().getJavaClass());
            event.veto();
        }
    }
}
