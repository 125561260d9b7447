/*
 * Checks that a QuartzJob whose getMillisecondsBetweenPolls returns null is left unscheduled by
 * startJobAndRunNow. DisabledJob keeps its JobDetail and Trigger in static fields of its own and
 * returns no lock; the test gives it a scheduler from the default Quartz factory and then asks
 * isJobRunning.
 */
package com.elnoto.libraries.quartz;

import static org.junit.Assert.assertFalse;

import com.elnoto.viakoolibraries.locking.TimedLock;

import org.junit.Test;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

public class QuartzJobTest {

	/** A job whose poll interval is not set, so it is disabled. */
	public static class DisabledJob extends QuartzJob {
		/**
		 * These static fields belong to DisabledJob alone: every instance of it shares them, but
		 * other QuartzJob subclasses do not.
		 */
		private static JobDetail detail;
		private static Trigger trigger;

		@Override protected void childExecute(JobExecutionContext jec) {}
		@Override protected JobDetail getStaticJobDetail() { return detail; }
		@Override protected void setStaticJobDetail(JobDetail jobDetail) { detail = jobDetail; }
		@Override protected Trigger getStaticTrigger() { return trigger; }
		@Override protected void setStaticTrigger(Trigger t) { trigger = t; }
		@Override protected void wipeStaticTrigger() { trigger = null; }
		@Override protected String getStartDateConfigLookup() { return "DisabledJobStart"; }
		/**
		 * A null interval marks the job as disabled.
		 */
		@Override protected Long getMillisecondsBetweenPolls() { return null; }
		@Override protected TimedLock getTimedLock() { return null; }
	}

	@Test
	public void startJobAndRunNowLeavesADisabledJobUnscheduled() throws Exception {
		DisabledJob job = new DisabledJob();
		// StdSchedulerFactory built with no properties gives the default scheduler.
		job.scheduler = new StdSchedulerFactory().getScheduler();
		job.startJobAndRunNow();
		assertFalse(job.isJobRunning());
	}
}
