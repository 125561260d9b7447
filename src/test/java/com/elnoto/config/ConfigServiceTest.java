/*
 * Starts a Weld container on a temporary home folder and passes if updateHostInformation returns
 * without throwing for an address whose last octet exceeds 255.
 */
package com.elnoto.config;

import com.elnoto.RaWeld;

import org.jboss.weld.environment.se.WeldContainer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigServiceTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void anAddressThatCannotBeParsedIsOnlyLogged() throws Exception {
		WeldContainer weld = RaWeld.start(home.getRoot());
		try {
			weld.select(ConfigService.class).get().updateHostInformation(null, "10.0.0.300");
		} finally {
			// Runs in finally so the container stops even when the call throws.
			weld.shutdown();
		}
	}
}
