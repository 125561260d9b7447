package com.elnoto.libraries.quartz;

import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.Produces;

import org.apache.log4j.Logger;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Produces the Scheduler as a CDI Bean. The scheduler creates its jobs
 * through the CDIJobFactory so that they are injectable beans.
 */
@ApplicationScoped
public class SchedulerProducer {

    private static Logger log = CustomLoggerAwareLogger.getLogger(SchedulerProducer.class);

    @Produces
    @Default
    @ApplicationScoped
    public Scheduler getScheduler() {
        try {
            // StdSchedulerFactory reads quartz.properties when one is present.
            Scheduler scheduler = new StdSchedulerFactory().getScheduler();
            // Set before any job is scheduled, so every firing creates its job through
            // CDIJobFactory rather than Quartz's default factory.
            scheduler.setJobFactory(new CDIJobFactory());
            return scheduler;
        } catch (SchedulerException e) {
            log.error("Could not get Scheduler", e);
            return null;
        }
    }

}
