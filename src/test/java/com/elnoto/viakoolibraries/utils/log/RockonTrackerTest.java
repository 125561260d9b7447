/*
 * Each test forces an add from another thread into the middle of RockonTracker's copy of its log.
 * It then unions that result with the next call's, so the late entry must turn up in one of the
 * two.
 */
package com.elnoto.viakoolibraries.utils.log;

import static org.junit.Assert.assertTrue;

import com.elnoto.libraries.vnnjsonobjects.Events;
import com.elnoto.v2.libraries.HostState;

import java.util.Set;

import org.junit.Test;

/**
 * Each case adds an entry whose hashCode, run while the getter copies the log, has another thread
 * add one more entry; that entry must come back from this call or the next.
 */
public class RockonTrackerTest {

	/** Starts the thread once and gives it a moment; a getter holding the lock keeps it waiting. */
	private static void runDuringCopy(Thread adder) {
		// hashCode may run more than once during a copy. The state check starts the thread only on
		// the first call, because a thread cannot be started twice.
		if (adder.getState() == Thread.State.NEW) {
			adder.start();
			// The wait is bounded, so an adder blocked on the getter's lock cannot stall the copy
			// for good. The interrupt is ignored because the wait is only a pause.
			try { adder.join(300); } catch (InterruptedException e) { }
		}
	}

	@Test
	public void eventAddedDuringGetEventsIsKept() throws Exception {
		RockonTracker.getEvents();
		Events late = new Events("late", "2", "info");
		Thread adder = new Thread(() -> RockonTracker.addEvent(late));
		// This entry's hashCode runs while the getter hashes entries into its copy, and that is
		// when the adder starts.
		RockonTracker.addEvent(new Events("first", "1", "info") {
			@Override public int hashCode() { runDuringCopy(adder); return super.hashCode(); }
		});

		Set<Events> events = RockonTracker.getEvents();
		// Waiting for the adder before the second call makes sure its entry is in the log by then.
		adder.join();
		events.addAll(RockonTracker.getEvents());

		assertTrue(events.contains(late));
	}

	@Test
	public void stateAddedDuringGetInfoStatesIsKept() throws Exception {
		RockonTracker.getInfoStates();
		HostState late = new HostState(null, "RA", "late", "2", null, null, null);
		Thread adder = new Thread(() -> RockonTracker.addInfoState(late));
		RockonTracker.addInfoState(new HostState(null, "RA", "first", "1", null, null, null) {
			@Override public int hashCode() { runDuringCopy(adder); return super.hashCode(); }
		});

		Set<HostState> states = RockonTracker.getInfoStates();
		adder.join();
		states.addAll(RockonTracker.getInfoStates());

		assertTrue(states.contains(late));
	}
}
