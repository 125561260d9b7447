/*
 * Measures whole seconds between named checkpoints and reports each interval as a tracker info
 * state, as a log line, or as both. The shared date holds the last unnamed mark, and the
 * checkpoints map holds the last time seen for each name. A named checkpoint measures from its own
 * entry when there is one; otherwise it measures from date and moves date forward. It then stores
 * the current time under that name, so the next call with the same name measures from there.
 * startTimer seeds a name and closeTimer removes it.
 */
package com.elnoto.viakoolibraries.utils;

import com.elnoto.v2.libraries.ValueDescState;
import com.elnoto.viakoolibraries.utils.log.RockonTracker;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Stores Date objects for name checkpoints or startpoints
 *
 * Tracks runtime between calling name code checkpoints and prints statements showing
 * the time between them
 */
public class RuntimeService
{
    private Logger log = Logger.getLogger( RuntimeService.class.getName() );
    private Date date;
    private boolean print;
    private boolean event;
    private Map<String, Date> checkpoints;

    /**
     * The arguments are (event, print), so by default each checkpoint goes to the tracker and is
     * not logged.
     */
    public RuntimeService() {
        this(true, false);
    }

    @Deprecated
    public RuntimeService(boolean event, boolean print) {
        date = new Date();
        this.event = event;
        this.print = print;
        this.checkpoints = new ConcurrentHashMap<>();
    }

    @Deprecated
    public void reset() {
        date = new Date();
    }

    @Deprecated
    public long checkpoint(String name) {
        return checkpoint(name, this.event, this.print);
    }

    @Deprecated
    public long checkpoint(String name, boolean event, boolean print) {
        return checkpoint(name, null, event, print);
    }

    private Date updateDate()
    {
        // Returns the old mark and resets the shared mark to now.
        long previous = date.getTime();
        date = new Date();
        return new Date(previous);
    }

    /**
     * A non-null message is appended in brackets, e.g. name "load" with message "db" is reported
     * as "load [db]".
     */
    private long checkpoint(String name, String message, boolean event, boolean print) {
        Date t2 = new Date();
        final Date t1;

        //if checkpoint has a timer
        if (checkpoints.containsKey(name))
            t1 = checkpoints.get(name);
        else
            t1 = updateDate();

        //update the name if the message is present
        if (message != null)
            message = name + " [" + message + "]";
        else
            message = name;

        // The entry is stored before the result is processed, so the next call with this name
        // measures from t2.
        checkpoints.put(name, t2);
        return processRuntime(message, t1, t2, event, print);
    }

    private long processRuntime(String message, Date t1, Date t2, boolean event, boolean print) {

        // convert truncates, so 1999 ms gives 1 and anything under 1000 ms gives 0.
        long runtime = TimeUnit.SECONDS.convert(t2.getTime() - t1.getTime(), TimeUnit.MILLISECONDS);

        // add the event
        if (event)
            addEvent(message, runtime);

        // log the event if necessary
        if (print)
            logMessage(message, runtime);

        return runtime;
    }

    private void addEvent( String message, long runtime ) {
        RockonTracker.addInfoState( new ValueDescState( null, "Code Runtime Portion", "RA", "" + runtime, "Seconds", message ) ) ;
    }

    private void logMessage( String message, long runtime ) {
        log.info( message + " : Time passed: " + runtime + "s" );
    }

    public void startTimer(String name) {
        checkpoints.put(name, new Date());
    }

    @Deprecated
    public long printTime(String message)
    {
        // Measures from the shared mark only and ignores every named timer; it always logs and
        // never adds an event.
        Date t1 = updateDate();
        Date t2 = new Date();
        return processRuntime(message, t1, t2, false, true);
    }

    public long printTime(String name, String message) {
        return checkpoint(name, message, false, true);
    }

    public long createEvent(String name, String message) {
        return checkpoint(name, message, true, false);
    }

    /**
     * After removal, the next checkpoint with this name measures from the shared mark again.
     */
    public void closeTimer(String name) {
        checkpoints.remove(name);
    }
}
