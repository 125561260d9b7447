package com.elnoto.libraries.quartz;

import com.elnoto.libraries.utils.MaintenceUtils;

import javax.enterprise.context.ApplicationScoped;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Cleans up the Tomcat directories. This will only run the Maintenance Utils
 *
 */
@ApplicationScoped
public class TrimLogJob implements Job {

    public TrimLogJob() {
        super();
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // Holds no state and ignores the context, so each firing repeats the same cleanup.
        MaintenceUtils.cleanTomcatDirs();
    }
}
