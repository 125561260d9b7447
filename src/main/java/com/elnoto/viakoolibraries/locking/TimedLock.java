package com.elnoto.viakoolibraries.locking;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * A lock that is held for a limited amount of time. The lock times-out after a duration that the user
 * defines. Timing-out here means becoming acquirable by someone else after locking it, even if it was
 * never released.
 */
public final class TimedLock
{
    /**
     * Shared by all instances; a lock broken by timeout is logged at debug level only.
     */
    private static Logger log = Logger.getLogger(TimedLock.class.getName());

    /**
     * True while some thread holds the lock. It is only changed inside synchronized methods, so
     * the compare-and-set never races with the timeout path.
     */
    final AtomicBoolean lock = new AtomicBoolean( false );
    /**
     * Null whenever the lock is free. Every successful grab sets it, so it is non-null whenever
     * the lock flag is true.
     */
    Long lockStartTime = null;
    private long lockTimeoutMs;

    String lockName = null;

    public TimedLock(long lockTimeoutMs, String lockName)
    {
        this.lockTimeoutMs = lockTimeoutMs;
        this.lockName = lockName;
    }


    /**
     * The conversion truncates; for example 1500 microseconds becomes 1 ms.
     */
    public TimedLock(long lockTimeout, TimeUnit unit, String lockName)
    {
        lockTimeoutMs = TimeUnit.MILLISECONDS.convert( lockTimeout, unit );
        this.lockName = lockName;
    }


    private Thread lockingThread;


    /**
     * Tries to grab the lock without blocking. The lock is grabbed under the following conditions:
     * - the lock is no longer held by the previous thread
     * - the lock is held by the previous thread, but too much time has elapsed and we force re-grab the lock
     *
     * @return returns true if the lock is grabbed by this thread, false otherwise
     */
    public synchronized boolean grabLockIfPossible()
    {
        boolean lockGrabbed = false;

        // This is the normal path, taken when the lock is free.
        if ( lock.compareAndSet( false, true ) )
        {
            //log the time at which we do acquire the lock
            lockGrabbed = true;
            lockStartTime = System.currentTimeMillis();
        }
        else
        {
            long currentTime = System.currentTimeMillis();
            // The lock can be broken only strictly after the deadline. With a start of 1000 and a
            // timeout of 5000, a grab succeeds from 6001 on.
            long timeAllowedToBreakLock = lockStartTime + lockTimeoutMs;

            //the lock has timed out, we're allowed to break it
            if ( currentTime > timeAllowedToBreakLock )
            {
                // The flag is already true; the timed-out holder simply loses ownership.
                lock.set( true );
                lockGrabbed = true;
                log.debug( lockName + " BlockingLock acquired via timeout: " + new Date() );
                log.debug( lockName + " BlockingLock start time: " + new Date( lockStartTime ) );
                // Restarts the timeout window for the new holder.
                lockStartTime = System.currentTimeMillis();
            }
        }

        // The new owner replaces the old one, so a holder whose lock was broken can no longer
        // release it.
        if ( lockGrabbed )
            lockingThread = Thread.currentThread();

        return lockGrabbed;
    }


    /**
     * Pushes the deadline forward from now. The caller's thread is not checked.
     */
    public synchronized void refreshLock()
    {
        lockStartTime = System.currentTimeMillis();
    }


    /**
     * Taken as milliseconds. It also applies to the current holder, because the deadline is
     * computed at each grab attempt.
     */
    public synchronized void updateLockingInterval(int newInterval)
    {
        lockTimeoutMs = newInterval;
    }


    /**
     * Only the recorded owner may release. A thread whose lock timed out and was re-grabbed gets
     * the exception.
     */
    public synchronized void releaseLock() throws WrongThreadTryingToReleaseException
    {
        if ( Thread.currentThread().equals( lockingThread ) )
        {
            log.debug( "Releasing BlockingLock (not timeout): " + this.toString() );
            lockingThread = null;
            lockStartTime = null;
            // The flag is cleared last, after owner and start time are reset.
            lock.set( false );
        }
        else
        {
            throw new WrongThreadTryingToReleaseException( "The wrong thread tried to release, that's not allowed " + this.toString() );
        }

    }


    public static class WrongThreadTryingToReleaseException extends Exception
    {
        public WrongThreadTryingToReleaseException(String message)
        {
            super( message );
        }
    }


    @Override
    public String toString()
    {
        // A null start time means never grabbed or already released. Building a Date from it would
        // unbox null.
        if ( lockStartTime == null )
        {
            return "TimedLock{" +
                    "lock=" + lock +
                    ", lockStartTime=" + lockStartTime +
                    ", lockTimeoutMs=" + lockTimeoutMs +
                    ", lockName=" + lockName +
                    '}';
        }

        Date lockStartDate = new Date( lockStartTime );
        Date lockExpirationDate = new Date( lockStartTime + lockTimeoutMs );

        return "TimedLock{" +
                "lock=" + lock +
                ", lockStartTime=" + lockStartDate +
                ", lockTimeoutMs=" + lockTimeoutMs +
                ", lock timeout at=" + lockExpirationDate +
                ", lockName=" + lockName +
                '}';
    }
}
