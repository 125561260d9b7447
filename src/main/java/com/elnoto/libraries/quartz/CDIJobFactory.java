package com.elnoto.libraries.quartz;

import com.elnoto.platform.BeanHolder;

import javax.enterprise.context.ApplicationScoped;

import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

/**
 * Creates job instances by looking them up as CDI beans.
 */
@ApplicationScoped
public class CDIJobFactory implements JobFactory {

    /**
     * Called by the scheduler at the time of the trigger firing in order to
     * produce a Job instance on which to call execute.
     *
     * Simply call the BeanHolder to guarantee that the job that needs to be
     * created is an injectable bean.
     */
    @Override
    public Job newJob(TriggerFiredBundle bundle, Scheduler scheduler) {
        // Each firing asks BeanHolder for the job class registered in the JobDetail instead of
        // calling its constructor.
        return BeanHolder.getBean(bundle.getJobDetail().getJobClass());
    }
}
