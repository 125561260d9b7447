/*
 * Checks that the scheduler behind ThreadRunner.TimedFuture's timeouts runs its tasks on daemon
 * threads, by reading the static timeoutPool field through reflection and asking a submitted task
 * about its own thread.
 */
package com.elnoto.threading;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Test;

public class ThreadRunnerTest {

	/** The shared timeout thread must not keep the JVM (Tomcat) from exiting. */
	@Test
	public void timeoutThreadIsADaemon() throws Exception {
		Field pool = ThreadRunner.TimedFuture.class.getDeclaredField("timeoutPool");
		pool.setAccessible(true);
		assertTrue(((ScheduledExecutorService) pool.get(null)).submit(() -> Thread.currentThread().isDaemon()).get());
	}
}
