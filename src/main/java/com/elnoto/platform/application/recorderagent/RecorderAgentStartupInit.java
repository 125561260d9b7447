/*
 * Runs at startup in two independent steps: it starts the injected Quartz scheduler and schedules
 * TrimLogJob to run now and then every day, then finds this webapp's Tomcat Context and adds an
 * UndeployLifecycleListener to it. Each step catches its own errors, so a scheduler failure is
 * logged and the listener is still registered.
 */
package com.elnoto.platform.application.recorderagent;

import com.cysalio.startup.StartupInit;
import com.elnoto.libraries.quartz.TrimLogJob;
import com.elnoto.platform.tomcat.TomcatUtils;
import com.elnoto.platform.tomcat.listener.UndeployLifecycleListener;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.apache.catalina.Context;
import org.apache.log4j.Logger;
import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;

/**
 * The recorder agent's start: sets going the parts that nothing else starts.
 */
@ApplicationScoped
public class RecorderAgentStartupInit implements StartupInit {

	/**
	 * Passed to repeatHourlyForever, so it counts hours; 24 gives one run a day after the
	 * immediate first run.
	 */
	private static final int TRIM_LOG_INTERVAL_HOURS = 24;

	@Inject
	private Logger log;

	@Inject
	private Scheduler scheduler;

	@Override
	public void initialize() {
		try {
			scheduler.start();
			// The job and trigger names are fixed, so scheduling them again in the same scheduler
			// throws a SchedulerException, which is caught and logged below.
			scheduler.scheduleJob(JobBuilder.newJob(TrimLogJob.class).withIdentity("TrimLogJob").build(),
					TriggerBuilder.newTrigger().withIdentity("TrimLogTrigger").startNow()
							.withSchedule(SimpleScheduleBuilder.repeatHourlyForever(TRIM_LOG_INTERVAL_HOURS)).build());
			log.info("Scheduler started with TrimLogJob every " + TRIM_LOG_INTERVAL_HOURS + " hours");
		} catch (SchedulerException e) {
			log.error("Could not start the scheduler", e);
		}

		// This webapp's own Context is the one whose class loader loaded this class.
		try {
			for (Context context : TomcatUtils.getContexts()) {
				// A Context whose loader is not set yet is skipped instead of being dereferenced.
				if (context.getLoader() != null && context.getLoader().getClassLoader() == RecorderAgentStartupInit.class.getClassLoader()) {
					context.addLifecycleListener(new UndeployLifecycleListener());
					log.info("UndeployLifecycleListener registered on " + context.getName());
				}
			}
		} catch (Exception e) {
			log.error("Could not register UndeployLifecycleListener", e);
		}
	}
}
