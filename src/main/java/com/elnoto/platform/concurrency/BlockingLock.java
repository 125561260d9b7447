/*
 * Interceptor binding for methods or classes that carries a LockType, WRITE unless given;
 * @Inherited lets subclasses of an annotated class inherit the binding.
 */
package com.elnoto.platform.concurrency;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.interceptor.InterceptorBinding;

@Inherited
@InterceptorBinding
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface BlockingLock
{
	LockType value() default LockType.WRITE; 
}
