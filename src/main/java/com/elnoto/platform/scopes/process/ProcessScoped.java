/*
 * Marks beans as process scoped. It is a normal scope, so injection points get client proxies, and
 * it is inherited by subclasses and readable at runtime.
 */
package com.elnoto.platform.scopes.process;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.context.NormalScope;

@Inherited
@NormalScope
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.FIELD })
public @interface ProcessScoped {
}
