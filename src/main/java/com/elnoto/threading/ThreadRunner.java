package com.elnoto.threading;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elnoto.utils.ArrayUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Abstract class to manage thread pool execution and tight time outs. To implement simply override  getWorkerThread
 * and return an extension of WorkerThread whose call method contains the logic you are looking to implement.
 * Worker threads contain a Work T object. Execution of threads occurs through two #execute methods which take either
 * a collection of work objects or a work object T. Configuration occurs through the designated protected configuration
 * methods. Setters and getters can be implemented in the processing class or directly called.
 *
 * @param <T> A work object instance.
 */

public abstract class ThreadRunner<T> {
    
    /**
     * Reference to a log4j Logger
     */
    protected Logger log = Logger.getLogger(getClass());

    /**
     * Number of threads created in the execution pool
     */
    private int poolSize = 5;

    /**
     * The amount of time in TimeUnits after which a running thread will be halted
     * and assumed to have timed out.
     */
    private long threadTimeout = 2;

    /**
     * The TimeUnit units relating threadTimeout
     */
    private TimeUnit threadUnits = TimeUnit.MINUTES;

    /**
     * The amount of time in TimeUnits which the pool will wait for threads to
     * finish after the executor service is shut down. This value should be set to
     * equal poolSize * threadTimeout.
     */
    private long poolTimeout = 10;

    /**
     * The TimeUnit units relating poolTimeout
     */
    private TimeUnit poolUnits = TimeUnit.MINUTES;

    /**
     * The thread name format. Used to identify threads in logs.
     */
    private String threadNameFormat = getClass().getSimpleName().concat("_Worker-%d");

    /**
     * Initiate threads and block the calling thread until execution has completed or timed out.
     *
     * @param workCollection a collection of T objects each of which is passed to a WorkerThread.
     */
    public void execute(Collection<T> workCollection) {
        execute(workCollection, true);
    }

    /**
     * Initiate threads with the option to block the calling thread until execution has completed or timed out.
     *
     * @param workCollection a collection of T objects each of which is passed to a WorkerThread
     * @param blocking whether the caller waits for the pool to terminate before returning.
     */
    public void execute(Collection<T> workCollection, boolean blocking) {
        // A new pool is created on every call, and threads are numbered through the %d in
        // threadNameFormat.
        ExecutorService threadPool = Executors.newFixedThreadPool(poolSize, new ThreadFactoryBuilder()
                .setNameFormat(threadNameFormat).build());

        log.debug("Executing ThreadRunner");

        for(T workObj : workCollection) {
            // Each work item needs its own WorkerThread because the work object is stored in it.
            WorkerThread<T> thread =  getWorkerThread();
            thread.setWork(workObj);
            // TimedFuture copies workObj in its constructor, so setWork must run before this call.
            TimedFuture<T> task = getTimedFuture(thread);
            // This must come before submit. Otherwise the task's timeout stays 0 and the cancel
            // timer fires as soon as the task starts.
            task.setTimeout(threadTimeout, threadUnits);
            threadPool.submit(task);
        }

        log.debug("All threads submitted");

        // Already submitted tasks keep running. With blocking false the method returns right after
        // this line.
        threadPool.shutdown();

        try {
            if(blocking) {
                // The result is ignored. After poolTimeout the caller returns even if tasks are
                // still running, and they are not cancelled. With the defaults, each of 5 threads
                // can run five 2-minute items in 10 minutes.
                threadPool.awaitTermination(poolTimeout, poolUnits);
            }
        } catch (InterruptedException e) {
            // The interrupt is only logged, and the method returns while tasks continue.
            log.error("Interrupted while waiting for threads to finish.");
        }
    }

    /**
     * Initiate threads and block the calling thread until execution has completed or timed out.
     *
     * @param workObject object that is passed to an instance of WorkerThread.
     */
    public void execute(T workObject) {
        execute(workObject, true);
    }

    /**
     * Initiate threads with the option to block the calling thread until execution has completed or timed out.
     *
     * @param workObject object that is passed to an instance of WorkerThread.
     * @param blocking whether the caller waits for the pool to terminate before returning.
     */
    public void execute(T workObject, boolean blocking) {
        // A single object goes through the collection path, so it also gets its own pool.
        execute(Arrays.asList(ArrayUtils.from(workObject)), blocking);
    }

    // Internal methods
    /**
     * The method that must return a worker thread instance.
     *
     * @return An implementation of WorkerThread
     */
    protected abstract WorkerThread<T> getWorkerThread();

    /**
     * The method that can be overridden and return an implementation TimedFuture.
     *
     * @return An implementation of TimedFuture
     */
    protected TimedFuture<T> getTimedFuture(WorkerThread<T> thread) {
        return new TimedFuture<>(thread);
    }

    // Configuration methods
    /**
     * Sets the size of the thread pool.
     *
     * @param poolSize integer value of pool size.
     */
    protected void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }

    /**
     * Sets the threadTimeout amount and units.
     *
     * @param threadTimeout amount of time threads will run before timing out.
     * @param units TimeUnit value amount of time should be measured from..
     */
    protected void setThreadTimeout(long threadTimeout, TimeUnit units) {
        this.threadTimeout = threadTimeout;
        this.threadUnits = units;
    }

    /**
     * Sets the poolTimeout amount and units.
     *
     * @param poolTimeout amount of time thread pool will wait for all thread to run before timing out.
     * @param units TimeUnit value amount of time should be measured from..
     */
    protected void setPoolTimeout(long poolTimeout, TimeUnit units){
        this.poolTimeout = poolTimeout;
        this.poolUnits = units;
    }

    /**
     * Set the thread name format String used to name threads in log entries.
     *
     * @param threadNameFormat format String
     */
    protected void setThreadNameFormat(String threadNameFormat) {
        this.threadNameFormat = threadNameFormat;
    }

    /**
     * A work obj aware implementation of a Callable future task containing the execution logic.
     *
     * @param <T> A work object instance.
     */
    protected static abstract class WorkerThread<T> implements Callable<T> {

        /**
         * Reference to the work object
         */
        protected T workObj;

        /**
         * Sets the work object T value
         *
         * @param work The work object instance.
         */
        final void setWork(T work) {
            // Package-private and final, so only ThreadRunner.execute sets the work, before
            // wrapping the task.
            this.workObj = work;
        }
    }

    /**
     * A timeout implementation of a Runnable future task that allows tight control over
     * the managed thread. TimedFuture can be overridden to manage success and failure behavior.
     *
     * @param <T> A work object instance.
     */
    protected static class TimedFuture<T> implements Runnable{

        /**
         * One scheduler thread is shared by every TimedFuture of every runner, so timeouts fire
         * one at a time. It is a daemon, so it does not keep the JVM from exiting.
         */
        private static final ScheduledExecutorService timeoutPool = Executors.newScheduledThreadPool(1,
                new ThreadFactoryBuilder().setDaemon(true).build());
        protected Logger log;
        private FutureTask<T> future;
        private long threadTimeout;
        private T workObj;

        public TimedFuture(WorkerThread<T> thread){
            this.workObj = thread.workObj;
            future = new FutureTask<>(thread);
            log = Logger.getLogger(getClass().getSimpleName() + "#" + thread.workObj);
        }

        private void setTimeout(long threadTimeout, TimeUnit units) {
            // The timeout is stored in milliseconds, so 2 minutes becomes 120000. Anything under
            // one millisecond truncates to 0.
            this.threadTimeout = TimeUnit.MILLISECONDS.convert(threadTimeout, units);
        }

        @Override
        public final void run() {
            // The timer starts when a pool thread picks up the task, not at submit. Time spent
            // queued does not count toward threadTimeout.
            Future<?> timeout = timeoutPool.schedule(
                    new CancelFuture<>(future, log),
                    threadTimeout,
                    TimeUnit.MILLISECONDS
            );
            future.run();
            try {
                // future.run() has already returned, so get() does not wait. It only returns the
                // result or throws.
                future.get();
                onSuccess(workObj);
                // If the timer already fired after the work finished, cancelling the completed
                // future had no effect. Cancelling here stops a timer that has not fired yet.
                if(!timeout.isDone()){
                    timeout.cancel(false);
                }
            } catch(InterruptedException e) {
                // Interruption and cancellation both end in onTimeout, so overriding onTimeout
                // covers both.
                onInterrupt(e, workObj);
            }catch(CancellationException e){
                onCancel(e, workObj);
            }catch(ExecutionException e) {
                // On this path the timer is left scheduled. When it fires, the cancel has no
                // effect on the finished task, but the warning is still logged.
                onFailure(e, workObj);
            }
        }

        protected void onSuccess(T workObj){
            log.debug("Thread completed successfully");
        }

        protected void onInterrupt(InterruptedException e, T workObj){
            log.error("Thread interrupted in TimedFuture", e);
            this.onTimeout(workObj);
        }

        protected void onCancel(CancellationException e, T workObj){
            log.error("Thread cancelled in TimedFuture", e);
            this.onTimeout(workObj);
        }

        protected void onTimeout(T workObj){
            log.debug("Future for " +workObj+" timed out");
        }

        protected void onFailure(ExecutionException e, T workObj){
            // An UnsupportedOperationException from the work is logged as a warning rather than an
            // error.
            if(e.getCause() instanceof UnsupportedOperationException) {
                log.warn("Thread stopped in TimedFuture", e.getCause());
            } else {
                log.error("Thread exception in TimedFuture", e);
            }
        }

        // Runnable that is scheduled to run after the timeout period. Upon execution the actual thread
        // will be cancelled and the future will throw a CancellationException.
        private static class CancelFuture<T> implements Runnable {
            private FutureTask<T> future;
            private Logger log;
            CancelFuture(FutureTask<T> future, Logger log){
                this.future = future;
                this.log = log;
            }
            @Override
            public void run(){
                log.warn("Thread time out reached");
                // Passing true interrupts the worker thread. The call only stops if the work
                // responds to interruption; until then this task's pool thread stays busy.
                future.cancel(true);
            }
        }
    }
}
