package com.elnoto.platform.concurrency;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.interceptor.InterceptorBinding;

/**
 * NonBlockingLock - Annotation to implement NonBlockingLockInterceptor
 *
 * When added to a class or method that should be blocked from multiple threads
 * annotating the class or method with the NonBlockingLock annotation will prevent the execution
 * if another NonBlockingLockInterceptor is currently running.  This annotation will not queue the
 * NonBlockingLockInterceptors, but block a subsequent thread from running.
 *
 * Note:
 *   Once called, a synchronous will not be block, but will be allowed to complete execution
 *   Will not block other method calls in the same thread
 *   WRITE lock will be chosen if not specified
 */
@Inherited
@InterceptorBinding
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface NonBlockingLock
{
	// Defaults to WRITE. The interceptor reads this value to pick the read or the write side of
	// its lock.
	LockType value() default LockType.WRITE; 
}
