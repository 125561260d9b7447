/*
 * Runs a unit of work supplied by a subclass in job(), recording start and finish times in
 * milliseconds plus done and canceled flags so another thread can watch its progress while it
 * runs; volatile fields make those updates visible to that watcher.
 */
package com.elnoto.libraries.threading;

public abstract class ExtraInfoRunnable implements Runnable {
   protected volatile Long startTime;
   protected volatile Long finishedTime;
   /**
    * Milliseconds allowed since startTime; finishThreads compares it against elapsed run time.
    */
   protected Integer timeoutPeriod;
   protected String description;
   protected volatile Boolean done;
   protected volatile Boolean canceled;
   
   public ExtraInfoRunnable(String description, int timeoutPeriod) {
      this.timeoutPeriod = timeoutPeriod;
      this.description = description;
      done = false;
      canceled = false;
   }
   
   @Override
   public final void run() {
      startTime = System.currentTimeMillis();
      job();
      done = true;
      finishedTime = System.currentTimeMillis();
   }
   
   public abstract void job();
   
   public void setStartTime(Long startTime) {
      this.startTime = startTime;
   }
   public Long getStartTime() {
      return startTime;
   }
   public Long getFinishedTime() {
      return finishedTime;
   }
   public Integer getTimeoutPeriod() {
      return timeoutPeriod;
   }
   public void setTimeoutPeriod(Integer timeoutPeriod) {
      this.timeoutPeriod = timeoutPeriod;
   }
   public String getDescription() {
      return description;
   }
   public void setDescription(String description) {
      this.description = description;
   }
   public Boolean isDone() {
      return done;
   }
   public Boolean isCanceled() {
      return canceled;
   }
   /**
    * Only raises the flag; job() sees it just by checking isCanceled().
    */
   public void setCanceled() {
      canceled = true;
   }
   
   @Override
   public String toString() {
      return this.getClass().getName() + " running " + getDescription();
   }
}
