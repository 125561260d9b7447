package com.elnoto.platform.application.recorderagent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type that only runs in the recorder agent; RecorderAgentPlatformExtention vetoes it elsewhere.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface RecorderAgent {
}
