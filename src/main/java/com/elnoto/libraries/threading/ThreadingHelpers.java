/*
 * Waits for a batch of tasks already submitted to an executor, polling every Future without
 * blocking in passes about 10 ms apart until each one has been recorded as finished. A task is
 * canceled once the shared deadline passes or it has run longer than its own timeout. Failures and
 * cancellations are written to the caller's errorLog. After polling ends, the executor is always
 * shut down, and any cancellation is reported by throwing ThreadCancellationException.
 */
package com.elnoto.libraries.threading;

import com.elnoto.libraries.utils.FormatUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

public class ThreadingHelpers {
   
   private static Logger log = Logger.getLogger(ThreadingHelpers.class.getName());
   
   /**
    * Expects each key to be the Future returned when its runnable was submitted; timeout is in ms
    * from this call, e.g. timeout 5000 at time T gives a cutoff of T+5000.
    */
   public static void finishThreads(HashMap<Future, ExtraInfoRunnable> futureRunnableMap, Vector<String> errorLog, ExecutorService executor, Integer timeout) throws ThreadCancellationException {
      HashSet<Future> finishedFutures = new HashSet<Future>();
      long timeoutCutoffTime = System.currentTimeMillis() + timeout;
      int canceledThreads = 0;
      
      try {
         // A canceled or failed future is done, so it reaches the finished branch and is counted
         // on the same pass or the next one.
         while (finishedFutures.size() < futureRunnableMap.size()) {
            for (Map.Entry<Future, ExtraInfoRunnable> entry : futureRunnableMap.entrySet()) {
               Future future = entry.getKey();
               ExtraInfoRunnable runnable = entry.getValue();
               
               int threadTimeout = runnable.getTimeoutPeriod();
               
               if (!finishedFutures.contains(future)) {
                  try {
                     // Poll the future without waiting; throws if the task failed or was canceled.
                     future.get(0, TimeUnit.MILLISECONDS);
                  } catch (ExecutionException ex) {
                     // The task threw inside job(); the exception is logged, and since the future
                     // is now done it is recorded as finished below.
                     errorLog.add(FormatUtils.formatExceptionToString(ex));
                     future.cancel(false);
                  } catch (InterruptedException | CancellationException ex) {
                     // Reached on passes after this method canceled the future, or if something
                     // else canceled it.
                     errorLog.add(FormatUtils.formatExceptionToString(ex));
                     errorLog.add(runnable.getDescription() + " was canceled or interrupted");
                     log.debug(runnable.getDescription() + " was canceled or interrupted and exceptioned in future.get. FD: " + future.isDone() + " RD: " + runnable.isDone());
                  } catch (TimeoutException ex) {} //Future not done yet
                  
                  // Either flag counts as finished, since done becomes true just before run()
                  // returns. Example for the timeout test: timeoutPeriod 1000 and a start at T+200
                  // cancels once now exceeds T+1200; a task with a null startTime can only hit the
                  // global cutoff.
                  if (!future.isDone() && !runnable.isDone()) {
                     // Check if we're out of time
                     if (System.currentTimeMillis() > timeoutCutoffTime || (runnable.getStartTime() != null && threadTimeout < (System.currentTimeMillis() - runnable.getStartTime()))) {
                        // Cancel this thread
                        String endMinusStart, cancelReason, nowMinusStart, errorLine;
                        Long endTime = runnable.getFinishedTime();

                        if (endTime == null) {
                           endMinusStart = "[end null]";
                        } else {
                           endMinusStart = Long.toString(runnable.getFinishedTime() - runnable.getStartTime());
                        }

                        // When both limits have passed, the global deadline is reported as the
                        // reason.
                        if (System.currentTimeMillis() > timeoutCutoffTime) {
                           cancelReason = "[Global: " + timeout + " ms]";
                        } else {
                           cancelReason = "[Own timeout: " + runnable.getTimeoutPeriod() + " ms]";
                        }

                        if (runnable.getStartTime() == null) {
                           nowMinusStart = "[NeverStarted]";
                        } else {
                           nowMinusStart = Long.toString(System.currentTimeMillis() - runnable.getStartTime());
                        }

                        if (runnable.getStartTime() != null) {
                           // Include start and stop time

                           errorLine = String.format("Cancelling %s after %s ms - isDone: %s - Started: %s - Ended: %s - Duration: %s - Reason %s", runnable.getDescription(), nowMinusStart, runnable.isDone(), runnable.getStartTime(), endTime, endMinusStart, cancelReason);
                        } else {
                           errorLine = String.format("%s NEVER STARTED - CancelReason: %s", runnable.getDescription(), cancelReason);
                        }

                        log.debug(errorLine);

                        // Skips adding a line if the identical text is already in the log.
                        if (!errorLog.contains(errorLine)) {
                           errorLog.add(errorLine);
                        }
                        // Interrupts the task if it is running; a task that has not started will
                        // not run.
                        future.cancel(true);
                        canceledThreads++;
                        runnable.setCanceled();
                        Thread.sleep(100);
                     }
                  } else {
                     // The task is finished (or was canceled)
                     String timeTaken;
                     Long finishedTime;

                     // A canceled or failed task has no finishedTime, so the current time stands
                     // in.
                     if (runnable.getFinishedTime() == null) {
                        finishedTime = System.currentTimeMillis();
                     } else {
                        finishedTime = runnable.getFinishedTime();
                     }

                     if (runnable.getStartTime() != null && finishedTime != null) {
                        timeTaken = finishedTime - runnable.getStartTime() + "";
                     } else {
                        timeTaken = "Fin: " + finishedTime + " - Start: " + runnable.getStartTime();
                     }

                     if (runnable.isCanceled()) {
                        log.debug("Finished " + runnable.getDescription() + " canceled. FD: " + future.isDone() + " and RD: " + runnable.done);
                     }

                     // Once recorded, the future is skipped on later passes, and the outer loop's
                     // count moves closer to the map size.
                     finishedFutures.add(future);
                  }
               }
            }

            // Pause briefly before polling the futures again.
            Thread.sleep(10);
         }
      } catch (InterruptedException ex) {
            // An interrupt while sleeping ends polling early, and the finally block still shuts
            // down the executor.
            log.error("", ex);
      } finally {
         // After we finish, kill the executor.
         executor.shutdownNow();
      }

      // Thrown only after shutdown, so executor cleanup happens even when cancellations are
      // reported.
      if (canceledThreads > 0) {
         log.debug("Canceled Threads: " + canceledThreads);
         throw new ThreadCancellationException(canceledThreads);
      }

   }
   
   public static int getOptimalThreads() {
      // For example, a machine reporting 8 processors yields 8.
      int numThreads = Runtime.getRuntime().availableProcessors();
      log.debug("Optimal num Threads: " + numThreads);
      return numThreads;
   }
   
   /**
    * For example, 3 cancellations give the message "3 threads were canceled by ThreadingHelpers".
    */
   public static class ThreadCancellationException extends Exception {
      public ThreadCancellationException(int numCanceled) {
         super(numCanceled + " threads were canceled by ThreadingHelpers");
      }
      public ThreadCancellationException(String text) {
         super(text);
      }
   }
}
