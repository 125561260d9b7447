package com.elnoto.threading;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * This is a top level class that is used to facilitate a rollback if an operation fails or is part of a
 *   set of statements that complete together.  All rollback subclasses should contain references to the
 *   info that they will use to preform the rollback.  All rollbacks must be created through the Builder 
 *   inner class to allow rollbacks to be scheduled, executed and canceled
 *   
 * @see Rollback#Builder
 *
 */
public abstract class Rollback implements Runnable {
	private Future future;
	
	/**
	 * This method allows for a rollback to cancel its self.  If the rollback has already executed
	 *   or is not in queue, this will always return false.
	 *   
	 * @return - True if successfully canceled, false otherwise
	 */
	public boolean cancel() {
		// future is assigned only by Builder.start(), so cancel(), isCancelled() and isDone() need
		// the rollback to have been started first. Passing false lets a rollback that is already
		// running finish.
		return this.future.cancel(false);
	}
	
	/**
	 * This method returns whether the rollback has been canceled or has not been canceled.
	 * 
	 * @return - True if the rollback is canceled, false otherwise
	 */
	public boolean isCancelled() {
		return this.future.isCancelled();
	}
	
	/**
	 * This method returns true if the rollback execution is completed.
	 * 
	 * @return - True if the rollback is finished executing, false otherwise
	 */
	public boolean isDone() {
		return this.future.isDone();
	}
	
	/**
	 * By implementing this method, classes instances will be executed as a rollback.
	 * 
	 * @see Runnable
	 * @see Runnable#run
	 * @see ThreadPoolExecutor
	 * 
	 */
	@Override
	public abstract void run();
	
	@Override
	public boolean equals(Object rollback) {
		// True when the argument's class is this class or a subclass of it, so a.equals(b) can be
		// true while b.equals(a) is false. It overrides Object.equals, so the list's contains and
		// indexOf find a like rollback.
		return rollback != null && this.getClass().isAssignableFrom(rollback.getClass());
	}
	
	/**
	 * This class is used to create, track and start rollbacks.  All rollbacks must be created through
	 *   the builder to insure their correct execution.
	 * 
	 * @see Rollback
	 *
	 */
	public static class Builder {
		private static Logger log = Logger.getLogger(Builder.class);
		/**
		 * One thread, so scheduled rollbacks run one at a time, in order of their due time. It is a
		 * daemon, so it does not keep the JVM from exiting.
		 */
		private static ScheduledThreadPoolExecutor threadPoolExecutor = new ScheduledThreadPoolExecutor(1,
				new ThreadFactoryBuilder().setDaemon(true).build());
		private static List<Rollback> rollbacks = Collections.synchronizedList(new ArrayList<Rollback>());
		
		private Rollback rollback;
		private Long time;
		private TimeUnit timeUnit;
		
		public Builder() {}
		
		/**
		 * This method loads the rollback that will be executed if the calling process fails.
		 * 
		 * @param rollback - Rollback instance that will be don
		 * @return - Instance of this builder to allow for chaining of methods
		 */
		public Builder run(Rollback rollback) {
			this.rollback = rollback;
			
			return this;
		}
		
		/**
		 * This is an overloaded counterpart to after(Long, TimeUnit). It allows an integer to be used for
		 *   the time.
		 *   
		 * @param time - Integer value of the time we need to wait before execution of 
		 *   the rollback can begin.
		 * @param timeUnit - Time unit enum to allow the time to be well defined. 
		 * @return - Instance of this builder to allow for chaining of methods
		 * 
		 * @see Builder#after(Long, TimeUnit)
		 * @see TimeUnit
		 */
		public Builder after(Integer time, TimeUnit timeUnit) {
			return this.after(Long.valueOf(time.longValue()), timeUnit);
		}
		
		/**
		 * This method supplies the builder with the time in a given unit before execution of the rollback 
		 *   can begin.  Rollbacks are stored in a thread pool executor meaning it will wait this given time
		 *   before starting execution of the rollback.
		 * 
		 * @param time - Long value of the time we need to wait before execution of the rollback can begin.
		 * @param timeUnit - Time unit enum to allow the time to be well defined. 
		 * @return - Instance of this builder to allow for chaining of methods
		 * 
		 * @see TimeUnit
		 */
		public Builder after(Long time, TimeUnit timeUnit) {
			this.time = time;
			this.timeUnit = timeUnit;
			
			return this;
		}
		
		/**
		 * This is the terminal method for constructing a rollback instance.  This method will take all the
		 *   methods that have been used to construct this rollback and add them to the static thread pool executor.  
		 *   If a like rollback for this instance already exists, it is canceled an that instance is discarded 
		 *   in favor of the new instance.
		 *   
		 * @return - Instance of the rollback created by this builder
		 */
		public Rollback start() {
			// Finished and cancelled rollbacks leave the list here.
			rollbacks.removeIf(Rollback::isDone);
			if (rollbacks.contains(this.rollback)) {
				log.debug("Restarting rollback");
				int index = rollbacks.indexOf(this.rollback);
				// Unlike cancel(), this passes true, so the older instance is interrupted even if
				// it is already running.
				rollbacks.get(index).future.cancel(true);
				rollbacks.remove(index);
			}
			
			// after() must be called before start(): a null time fails when unboxed here.
			this.rollback.future = threadPoolExecutor.schedule(this.rollback, this.time, this.timeUnit);
			// Entries leave this list when a later start() replaces them or finds them done.
			rollbacks.add(this.rollback);
			// The logged date is now plus the delay; after(5, SECONDS) logs a time 5000 ms ahead.
			log.debug("Scheduled rollback for " + new Date(System.currentTimeMillis() + 
					TimeUnit.MILLISECONDS.convert(this.time, this.timeUnit)));
			
			return this.rollback;
		}
	}
}
