/*
 * Starts a Weld container over a temporary home before each test and shuts it down afterwards,
 * then asks the static BeanHolder for the Scheduler, which only a producer method supplies.
 * getBean must find it, and getBeans must return it exactly once.
 */
package com.elnoto.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elnoto.RaWeld;

import org.jboss.weld.environment.se.WeldContainer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.Scheduler;

/**
 * Lookups of beans that a producer method supplies (the Scheduler of SchedulerProducer).
 */
public class BeanHolderTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private WeldContainer weld;

	@Before
	public void start() throws Exception {
		// BeanHolder is given no container, so its lookups rely on the one started here being the
		// current one.
		weld = RaWeld.start(home.getRoot());
	}

	@After
	public void stop() {
		weld.shutdown();
	}

	@Test
	public void getBeanFindsAProducedBean() {
		assertNotNull(BeanHolder.getBean(Scheduler.class));
	}

	@Test
	public void getBeansKeepsAProducedBean() {
		assertEquals(1, BeanHolder.getBeans(Scheduler.class).size());
	}
}
