/*
 * During CDI type discovery, each type annotated with Windows is logged and vetoed, so it never
 * becomes a bean, unless the JVM reports a Windows OS. Types without the annotation pass through
 * unchanged.
 */
package com.elnoto.platform.os.windows;

import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessAnnotatedType;

import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

public class WindowsPlatformExtension implements Extension {

	private Logger log = CustomLoggerAwareLogger.getLogger(WindowsPlatformExtension.class);
	private boolean isOsWindows = SystemUtils.IS_OS_WINDOWS;

	public <T> void processAnnotatedType(@Observes ProcessAnnotatedType<T> event) {
		Windows annotation = event.getAnnotatedType().getJavaClass().getAnnotation(Windows.class);
		if (annotation != null) {
			if (!isOsWindows) {
				log.info("veto! " + event.getAnnotatedType().getJavaClass());
				event.veto();
			}
		}
	}
}
