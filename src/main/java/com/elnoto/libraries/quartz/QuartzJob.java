package com.elnoto.libraries.quartz;

import com.elnoto.db.config.ConfigDao;
import com.elnoto.libraries.utils.FormatUtils;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.libraries.vnnjsonobjects.Events;
import com.elnoto.viakoolibraries.locking.TimedLock;
import com.elnoto.viakoolibraries.utils.log.RockonTracker;

import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.ScheduleBuilder;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

/**
 * Base for polling jobs. Job and trigger names come from the simple class name, so two subclasses
 * with the same simple name share scheduler keys. Each subclass supplies its cached detail and
 * trigger, its lock, its interval and its start-date config key.
 */
public abstract class QuartzJob implements Job {

    private static Logger log = Logger.getLogger(QuartzJob.class.getName());

    @Inject protected ConfigDao dao;
    @Inject protected Scheduler scheduler;

    /**
     * Override this in the case you never want the job enabled or disabled; you should override
     * getMillisecondsBetweenPolls() almost always, not this, in case someone somewhere
     * changes the milliseconds between polls to be null without realizing it
     */
    public boolean isEnabled(){
        // A null or non-positive interval disables the job, and startJob and rescheduleToFuture
        // then return early, as does startJobAndRunNow for a job not yet scheduled. The interval
        // getter is called twice, so it must give the same value both times.
        return getMillisecondsBetweenPolls()!=null
                && getMillisecondsBetweenPolls()>0;
    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {

        // This static counter is shared by every subclass. It also counts runs that skip
        // childExecute because the lock was taken.
        countOfJobsCurrentlyRunning.incrementAndGet();
        log.debug("NEW QUARTZ JOB - Total jobs running: " + countOfJobsCurrentlyRunning.get());

        log.debug("QUARTZ RUNNING " + this.getJobName() + " AT " + new Date());

        /* Acquire a TimedLock; the lock is released afterwards in every case */
        try {

            // If the lock is held elsewhere, this fire is skipped and the next scheduled fire
            // tries again. Exceptions from childExecute are logged here and never reach Quartz.
            if (getTimedLock().grabLockIfPossible()){

                childExecute(jec);

            } else {
                log.debug(new Date() + "---Couldn't get lock for " + getClassName());
            }

        } catch (Exception e){
            log.error("", e);
        } finally {
            try {
                // This runs whether or not the lock was grabbed. A
                // WrongThreadTryingToReleaseException is logged, not thrown.
                getTimedLock().releaseLock();
            } catch (TimedLock.WrongThreadTryingToReleaseException ex) {
                log.error("", ex);
            }
        }

        // Every exception is caught above, so this decrement always pairs with the increment.
        countOfJobsCurrentlyRunning.decrementAndGet();
        log.debug("QUARTZ JOB COMPLETED - Total jobs running: " + countOfJobsCurrentlyRunning.get());

    }

    protected abstract void childExecute(JobExecutionContext jec) throws JobExecutionException;

    protected static final AtomicInteger countOfJobsCurrentlyRunning = new AtomicInteger();
    // Leeway added to computed start times
    protected static final int QUARTZ_MS_LEEWAY = 30000; // 30 seconds

    public int getCountOfCurrentlyRunningQuartzJobs(){
        return countOfJobsCurrentlyRunning.get();
    }

    /**
     * Schedules the job if it isn't scheduled yet, then triggers it right away.
     */
    public void startJobAndRunNow() {

        // Here "running" means the job is registered with the scheduler. The job fires once below
        // even if scheduling failed or the job already existed.
        if (!isJobRunning()) {

            // A disabled job has no interval to build its trigger from.
            if (!isEnabled()) {
                log.info(getClassName() + " is disabled, not starting");
                return;
            }

            log.debug("Starting Quartz Job: " + getClassName());

            try {
                scheduler.scheduleJob(getJobDetail(), getTrigger());
            } catch (SchedulerException ex) {
                System.err.println("Error starting QuartzJob: " + this.getClass().getSimpleName());
                log.error("", ex);
            }

        } else {

            log.info(getClassName() + "Job was already running, so not starting it");

        }

        try {

            scheduler.triggerJob(getJobDetail().getKey());

        } catch (SchedulerException ex) {
            log.error("", ex);
        }

    }

    public void startJob() {

        if (!isEnabled()) {

            log.info(getClassName() + " is disabled, not starting");
            return;

        }

        if (!isJobRunning()) {

            // The trigger is always rebuilt here, so the start date is recomputed from the stored
            // original start.
            setTrigger();
            Trigger trig = getTrigger();
            log.debug("Starting Quartz Job: "
                    + getClassName()
                    + " with next fire time: " +
                    trig.getFireTimeAfter(trig.getNextFireTime())
                    + " and time after: " + trig.getFireTimeAfter(trig.getFireTimeAfter(trig.getNextFireTime())));

            try {
                scheduler.scheduleJob(getJobDetail(), trig);
            } catch (SchedulerException ex) {
                System.err.println("Error starting QuartzJob: " + this.getClass().getSimpleName());
                log.debug(FormatUtils.formatExceptionToString(ex));
                log.debug("END EXCEPTION");

            }

        } else {

            log.info(getClassName() + " Job was already running, so not starting it");

        }
    }

    public void stopJob() {

        if (isJobRunning()) {

            log.debug("Stopping Quartz Job: " + getClassName());

            // Dropping the cached trigger makes the next start build a fresh one. A
            // SchedulerException from deleteJob is ignored.
            wipeStaticTrigger();

            try {
                scheduler.deleteJob(getJobDetail().getKey());
            } catch (SchedulerException ex) {
                // ignored
            }

        } else {

            log.debug("'" + this.getClass().getSimpleName() + "' wasn't running");

        }

    }

    /**
     * Quickie method to not have to call the getClass().getSimpleName() everywhere
     */
    public String getClassName() {

        return this.getClass().getSimpleName();

    }

    protected String getJobName() {

        return getClassName() + "Job";

    }

    protected String getTriggerName() {

        return getClassName() + "Trigger";

    }

    /*
     * Children supply their static job detail
     * so that the scheduler can point to the same object upon lookup
     */
    protected abstract JobDetail getStaticJobDetail();
    protected abstract void setStaticJobDetail(JobDetail jobDetail);

    /**
     * The detail is built once and kept by the subclass, so every later lookup, trigger and delete
     * uses the same key.
     */
    protected JobDetail getJobDetail() {

        JobDetail jobDetail = getStaticJobDetail();

        if (jobDetail==null){

            jobDetail = JobBuilder.newJob(this.getClass())
                    .withIdentity(getJobName())
                    .build();

            setStaticJobDetail(jobDetail);

        }

        return jobDetail;

    }

    /**
     * This returns false when the scheduler throws, so callers then treat the job as not
     * scheduled.
     */
    public boolean isJobRunning() {

        boolean isJobRunning = false;

        try {
            isJobRunning = scheduler.checkExists(getJobDetail().getKey());
        } catch (SchedulerException ex) {
            log.error("", ex);
        }

        return isJobRunning;

    }

    /*
     * Children supply their static trigger
     * so that the scheduler can point to the same object upon lookup
     */
    protected abstract Trigger getStaticTrigger();
    protected abstract void setStaticTrigger(Trigger trigger);
    protected abstract void wipeStaticTrigger();

    private Trigger getTrigger(){
        if (getStaticTrigger()==null){
            setTrigger();
        }
        return getStaticTrigger();
    }

    protected void setTrigger(){

        log.debug("Creating trigger with ms: " + getMillisecondsBetweenPolls());

        ScheduleBuilder sched = SimpleScheduleBuilder.simpleSchedule()
                .withIntervalInMilliseconds(getMillisecondsBetweenPolls())
                .repeatForever();

        Date startDate = getNextStartDate();

        setTrigger(sched, startDate);

    }

    protected void setTrigger(ScheduleBuilder schedule) {
        log.debug(getJobName());
        log.debug(getTriggerName());

        Trigger trig = TriggerBuilder.newTrigger()
                .withIdentity(getTriggerName())
                .withSchedule(schedule)
                .forJob(getJobName())
                .startNow()
                .build();
        setStaticTrigger(trig);
    }

    protected void setTrigger(ScheduleBuilder schedule, Date startDate) {

        Trigger trig = TriggerBuilder.newTrigger()
                .withIdentity(getTriggerName())
                .withSchedule(schedule)
                .startAt(startDate)
                .forJob(getJobName())
                .build();
        setStaticTrigger(trig);

    }

    public void trigger() throws SchedulerException {

        log.debug("Triggering Job: " + getJobName());

        try {

            scheduler.triggerJob(getJobDetail().getKey());

        } catch (SchedulerException ex) {
            log.error("", ex);
            throw ex;
        }

    }

    public Trigger getQuartzTrigger(String triggerName, String jobName, String groupName) {

        return TriggerBuilder.newTrigger()
                .withIdentity(triggerName, groupName)
                .withSchedule(SimpleScheduleBuilder.simpleSchedule()
                        .withIntervalInMilliseconds(getMillisecondsBetweenPolls())
                        .repeatForever())
                .startAt(getNextStartDate())
                .forJob(jobName, groupName)
                .build();

    }

    /**
     * Keeps fires on the grid of the original start. Example: interval 60000, original 1000000,
     * now 1250000. Then diff 250000, 4 runs, 4*60000+60000 = 300000, and start =
     * 1000000+300000+30000 = 1330000. When the original lies ahead of now, the truncating division
     * yields 0, so start = original + interval + leeway. The interval must be non-zero or the
     * division throws.
     */
    private Date getNextStartDate(){

        /*
         * Retrieve the job's original start date from the config store
         * so that the next run date stays aligned with the original
         * polling grid instead of drifting each time the job is restarted
         */

        long intervalMs = getMillisecondsBetweenPolls();

        long originalStartDate = getOriginalStartDate(this.getStartDateConfigLookup());
        long timeDiff = new Date().getTime() - originalStartDate;
        long numTimesRun = timeDiff / intervalMs;
        long totalTimeTakenForAllRuns = numTimesRun * intervalMs;
        long totalTimeToAddForNextRun = totalTimeTakenForAllRuns + intervalMs;

        return new Date(totalTimeToAddForNextRun + originalStartDate + QUARTZ_MS_LEEWAY);
    }

    /**
     * On SQLException this returns 0, so the grid is anchored at the epoch and a critical event is
     * raised. On a missing key it picks a start between now and one interval later and stores it.
     * If that store fails, the value is still used, and the next call picks a new one.
     */
    private long getOriginalStartDate(String cacheLookupString) {

        try {
            return FormatUtils.parseLong(dao.getValueByKey(cacheLookupString));
        } catch (SQLException e) {

            RockonTracker.addEvent(new Events("Can't grab start date for Fast Alert",
                    "FAST_POLL_CANT_GET_ORIGINAL_START_DATE",
                    "critical",
                    "Failed to get original start date for " + this.getClass().getSimpleName()));

            return 0;
        } catch (ConfigDao.ValueNotInDBException notFoundEx) {
            // No start date stored yet: pick a semi-random one so that
            // the jobs don't all start at the same time, and store it
            long intervalMs = getMillisecondsBetweenPolls();
            long curTime = new Date().getTime();
            // This lets the job start from right now up to the set polling
            // interval
            long originalDate = curTime + GeneralUtils.getRandomLong(0, intervalMs);

            try {
                dao.addOrUpdateKeyValue(cacheLookupString, "" + originalDate);
            } catch (Exception e) {
                log.error("", e);
            }

            return originalDate;

        }

    }

    protected abstract String getStartDateConfigLookup();

    protected abstract Long getMillisecondsBetweenPolls();

    protected abstract TimedLock getTimedLock();

    public void triggerReschedule() {

        rescheduleToFuture(null);

    }

    /**
     * Reschedules the next fire time of the job to the given time in the future,
     * keeping the polling interval.
     *
     * @param msInTheFuture number of ms in the future; null uses QUARTZ_MS_LEEWAY
     */
    public void rescheduleToFuture(Long msInTheFuture) {

        if (!isEnabled()) {

            log.info(getClassName() + " is disabled, not rescheduling");
            return;

        }

        long pollIntervalMs = getMillisecondsBetweenPolls();
        // The old key is taken before setTrigger replaces the cached trigger, so rescheduleJob can
        // find the scheduled trigger.
        Trigger oldTrigger = getTrigger();

        log.debug("Old Fire Time for " + getClassName() + ": " + oldTrigger.getNextFireTime());

        Date newDate;

        // If they didn't pass in a value, set the start date equal to `now' so that the repeat interval tick
        // starts from then, plus a forced LEEWAY (+QUARTZ_MS_LEEWAY)
        if (msInTheFuture==null){
            // The new start ignores the grid from getNextStartDate. The job fires at the new date
            // and then every interval after it.
            newDate = new Date(System.currentTimeMillis() + QUARTZ_MS_LEEWAY);
        } else {
            newDate = new Date(System.currentTimeMillis() + msInTheFuture);
        }

        setTrigger(SimpleScheduleBuilder.simpleSchedule()
                .withIntervalInMilliseconds(pollIntervalMs)
                .repeatForever(),
                newDate);

        try {

            scheduler.rescheduleJob(oldTrigger.getKey(), getStaticTrigger());

        } catch (SchedulerException ex) {
            log.error("", ex);
        }

        log.debug("New Fire Time for " + getClassName() + ": " + getStaticTrigger().getNextFireTime() 
                    + " - Scheduled at " + newDate);
    }

    /**
     * The default delay is one polling interval.
     */
    public void rescheduleToFuture() {

        rescheduleToFuture(getMillisecondsBetweenPolls());

    }

}
