/*
 * Linux implementation of RestartService, served as the default application-scoped bean. Only the
 * three restart methods do any work. Each runs a bash restart script through Executor.Exec: CA and
 * RA use fixed install paths, and restartNow uses the configured agent bin directory. Every delay,
 * schedule and deschedule method has an empty body, and every query returns null, so callers on
 * this platform receive null Date, String and List results.
 */
package com.elnoto.viakoolibraries.utils.linux;

import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.libraries.utils.Executor;
import com.elnoto.platform.os.linux.Linux;
import com.elnoto.viakoolibraries.utils.RestartService;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;

@Linux
@Default
@ApplicationScoped
public class RestartServiceLinux implements RestartService {

    @Override
    public void delayCARestartTask(Long duration, TimeUnit unit) {}

    @Override
    public void delayRARestartTask(Long duration, TimeUnit unit) {}

    @Override
    public Date queryCARestartTask() {
        return null;
    }

    @Override
    public Date queryRARestartTask() {
        return null;
    }

    @Override
    public void rescheduleCARestartTask() {}

    @Override
    public void descheduleCARestartTask() {}

    @Override
    public void rescheduleRARestartTask() {}

    @Override
    public void descheduleRARestartTask() {}

    @Override
    public void rescheduleCADeadRestartTask() {}

    @Override
    public void descheduleCADeadRestartTask() {}

    @Override
    public void rescheduleRADeadRestartTask() {}

    @Override
    public void descheduleRADeadRestartTask() {}

    @Override
    public void restartCANow() {
        Executor.Exec( "/bin/bash /opt/elnoto/collectoragent/bin/restart.sh" );
    }

    @Override
    public void restartRANow() {
        Executor.Exec( "/bin/bash /opt/elnoto/recorderagent/bin/restart.sh" );
    }

    @Override
    public void restartNow() {
        // The script path joins BasicConfig.getAgentBin() with the platform separator, e.g. a bin
        // directory /x/bin gives /bin/bash /x/bin/restart.sh.
        Executor.Exec( "/bin/bash " + BasicConfig.getAgentBin() + File.separator + "restart.sh" );
    }

    @Override
    public void createCARestartScheduledTask() {}

    @Override
    public void createRARestartScheduledTask() {}

    /**
     * Returns null, so no restart log is available here.
     */
    @Override
    public String getRestartLogContents() {
        return null;
    }

    @Override
    public List<Date> getNumberOfRARestartsSinceLastCheck() {
        return null;
    }

    @Override
    public List<Date> getNumberOfCARestartsSinceLastCheck() {
        return null;
    }

    @Override
    public List<Date> getNumberOfRAOomSinceLastCheck() {
        return null;
    }

    @Override
    public List<Date> getNumberOfCAOomSinceLastCheck() {
        return null;
    }
}
