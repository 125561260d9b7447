/*
 * Declares how restarts of the agent programs named CA and RA are scheduled, delayed, queried and
 * run, and how their restart and out-of-memory history is read. RESTART_TIME is built once, when
 * the interface is initialized, from two random digits, so its minutes fall between 00 and 29
 * after hour 04.
 */
package com.elnoto.viakoolibraries.utils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/**
 * Restart helper os level operations
 */
public interface RestartService
{
    // random restart time between 04:00:00 and 04:29:00
    String RESTART_TIME = "04:" + ThreadLocalRandom.current().nextInt( 0, 3 ) + ""
            + ThreadLocalRandom.current().nextInt( 0, 10 ) + ":00";

    /**
     * Each task has a regular form and a Dead form, and each form has its own reschedule and
     * deschedule pair.
     */
    void delayCARestartTask(Long duration, TimeUnit unit);
    void delayRARestartTask(Long duration, TimeUnit unit);
    Date queryCARestartTask();
    Date queryRARestartTask();
    void rescheduleCARestartTask();
    void descheduleCARestartTask();
    void rescheduleRARestartTask();
    void descheduleRARestartTask();
    void rescheduleCADeadRestartTask();
    void descheduleCADeadRestartTask();
    void rescheduleRADeadRestartTask();
    void descheduleRADeadRestartTask();

    /**
     * Restarts the agent program
     */
    void restartNow();

    void restartCANow();
    void restartRANow();

    void createCARestartScheduledTask();
    void createRARestartScheduledTask();

    String getRestartLogContents();

    /**
     * These return one Date per recorded event, not a count.
     */
    List<Date> getNumberOfRARestartsSinceLastCheck();
    List<Date> getNumberOfCARestartsSinceLastCheck();
    List<Date> getNumberOfRAOomSinceLastCheck();
    List<Date> getNumberOfCAOomSinceLastCheck();
}
