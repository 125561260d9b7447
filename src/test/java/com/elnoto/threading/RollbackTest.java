/*
 * Tests Rollback scheduling through its Builder: starting a second Redo cancels the pending first
 * one, finished rollbacks leave the Builder's static list, and the run happens on a daemon thread.
 * Undo records whether its thread is a daemon, and Redo does nothing. finished starts a rollback
 * with no delay and polls isDone every 10 ms until it completes.
 */
package com.elnoto.threading;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RollbackTest {

	public static class Undo extends Rollback {
		/**
		 * volatile because run writes it on the rollback thread and the test reads it on its own
		 * thread.
		 */
		volatile boolean daemon;

		@Override
		public void run() {
			daemon = Thread.currentThread().isDaemon();
		}
	}

	public static class Redo extends Rollback {
		@Override
		public void run() {
		}
	}

	private static Rollback start(Rollback rollback, long millis) {
		return new Rollback.Builder().run(rollback).after(millis, TimeUnit.MILLISECONDS).start();
	}

	private static Rollback finished(Rollback rollback) throws InterruptedException {
		start(rollback, 0);
		while (!rollback.isDone()) Thread.sleep(10);
		return rollback;
	}

	@Test
	public void startingALikeRollbackCancelsTheOlderOne() {
		// A one-hour delay, so neither rollback runs during the test; the second is cancelled at
		// the end so that it never runs later.
		Rollback first = start(new Redo(), 3600000);
		Rollback second = start(new Redo(), 3600000);
		assertTrue(first.isCancelled());
		assertFalse(second.isCancelled());
		second.cancel();
	}

	@Test
	public void finishedRollbacksAreNotKept() throws Exception {
		Rollback done = finished(new Undo());
		// The list is checked only after a later start, which is cancelled at once so it never
		// runs.
		start(new Redo(), 3600000).cancel();
		// rollbacks is a private static field of Builder, so it is read by reflection with null as
		// the instance.
		Field rollbacks = Rollback.Builder.class.getDeclaredField("rollbacks");
		rollbacks.setAccessible(true);
		// An identity comparison, so only the very rollback that finished counts.
		assertFalse(((List<?>) rollbacks.get(null)).stream().anyMatch(r -> r == done));
	}

	/** The rollback thread must not keep the JVM (Tomcat) from exiting. */
	@Test
	public void rollbacksRunOnADaemonThread() throws Exception {
		assertTrue(((Undo) finished(new Undo())).daemon);
	}
}
