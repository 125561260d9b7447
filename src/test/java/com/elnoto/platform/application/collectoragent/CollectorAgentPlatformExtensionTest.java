/*
 * Builds a Weld container by hand from the two annotated classes and the program's own extensions
 * found through ServiceLoader. The CollectorAgent class must then be unresolvable while the
 * RecorderAgent class resolves.
 */
package com.elnoto.platform.application.collectoragent;

import static org.junit.Assert.assertTrue;

import com.elnoto.platform.application.recorderagent.RecorderAgent;

import java.util.ServiceLoader;

import javax.enterprise.inject.spi.Extension;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.Test;

/**
 * The program's registered extensions in this recorder agent: collector-only types are vetoed,
 * recorder-only types stay beans.
 */
public class CollectorAgentPlatformExtensionTest {

	@CollectorAgent
	public static class CollectorOnly {
	}

	@RecorderAgent
	public static class RecorderOnly {
	}

	@Test
	public void collectorTypesAreVetoedAndRecorderTypesKept() {
		// Discovery is off, so no other classes on the classpath become beans, and only these two
		// classes and the added extensions decide the outcome.
		Weld weld = new Weld().disableDiscovery().beanClasses(CollectorOnly.class, RecorderOnly.class);
		for (Extension extension : ServiceLoader.load(Extension.class)) {
			// Only extensions in the program's own package tree are added; other extensions on the
			// classpath are left out.
			if (extension.getClass().getName().startsWith("com.elnoto.")) {
				weld.addExtension(extension);
			}
		}
		try (WeldContainer container = weld.initialize()) {
			assertTrue(container.select(CollectorOnly.class).isUnsatisfied());
			assertTrue(container.select(RecorderOnly.class).isResolvable());
		}
	}
}
