/*
 * Keeps types annotated with Linux out of CDI bean discovery when the JVM does not report a Linux
 * OS. The container calls processAnnotatedType once per discovered type, and each vetoed type is
 * logged and never becomes a bean.
 */
package com.elnoto.platform.os.linux;

import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessAnnotatedType;

import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

public class LinuxPlatformExtension implements Extension {

	private Logger log = CustomLoggerAwareLogger.getLogger(LinuxPlatformExtension.class);
	private boolean isOsLinux = SystemUtils.IS_OS_LINUX;

	public <T> void processAnnotatedType(@Observes ProcessAnnotatedType<T> event) {
		Linux annotation = event.getAnnotatedType().getJavaClass().getAnnotation(Linux.class);
		if (annotation != null) {
			if (!isOsLinux) {
				log.info("veto! " + event.getAnnotatedType().getJavaClass());
				event.veto();
			}
		}
	}
}
