/*
 * Boots a Weld SE container for tests. It points catalina.home at a tomcat folder inside the given
 * home, registers every compiled main class as a candidate bean under annotated discovery with
 * NonBlockingLockInterceptor enabled, adds the program's own CDI extensions found through
 * ServiceLoader, and hands the BeanManager to BeanHolder. The caller owns the returned container
 * and must shut it down. catalina.home and BeanHolder are process-wide, so a second start replaces
 * both for the whole JVM.
 */
package com.elnoto;

import com.cysalio.startup.StartupInit;
import com.elnoto.platform.BeanHolder;
import com.elnoto.platform.concurrency.NonBlockingLockInterceptor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ServiceLoader;
import java.util.stream.Stream;

import javax.enterprise.inject.spi.Extension;

import org.jboss.weld.bootstrap.spi.BeanDiscoveryMode;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * Test helper: the program's own CDI beans in Weld SE, discovered as beans.xml discovers them in
 * the war (annotated, the program's extensions and interceptor), with the agent home (work dir:
 * ra.db, SerialNumV2.txt) in the given folder.
 */
public final class RaWeld {

	private RaWeld() {
	}

	public static WeldContainer start(File home) throws Exception {
		// BasicConfig.getWorkDir() is catalina.home/../
		File catalinaHome = new File(home, "tomcat");
		// The result is ignored, so an existing folder from an earlier run is fine.
		catalinaHome.mkdirs();
		// Set before initialize, so beans that read the work dir while starting find it in the
		// given home.
		System.setProperty("catalina.home", catalinaHome.getAbsolutePath());
		Weld weld = new Weld().disableDiscovery().setBeanDiscoveryMode(BeanDiscoveryMode.ANNOTATED)
				.interceptors(NonBlockingLockInterceptor.class);
		// every class of the main code (WEB-INF/classes), as Weld scans the webapp
		Path classes = Paths.get(StartupInit.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
				// E.g. com/elnoto/config/RAConfig.class becomes
				// "com.elnoto.config.RAConfig.class"; the substring below drops the six chars of
				// ".class".
				String name = classes.relativize(file).toString().replace(File.separatorChar, '.');
				try {
					// false keeps static initializers from running just because a class is listed.
					weld.addBeanClass(Class.forName(name.substring(0, name.length() - 6), false, RaWeld.class.getClassLoader()));
				} catch (LinkageError e) {
					// skipped, as Weld skips a class it cannot load
				}
			}
		}
		for (Extension extension : ServiceLoader.load(Extension.class)) {
			// Only the program's own extensions, so extensions that libraries on the test class
			// path declare are left out.
			if (extension.getClass().getName().startsWith("com.elnoto.")) {
				weld.addExtension(extension);
			}
		}
		WeldContainer container = weld.initialize();
		// Code that reaches beans through BeanHolder then sees this container.
		BeanHolder.setBeanManager(container.getBeanManager());
		return container;
	}
}
