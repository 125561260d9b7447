/*
 * Resolves T against the runtime subclass through a Guava TypeToken, then creates instances of its
 * raw class through that class's public no-argument constructor; if there is none,
 * NoSuchMethodException is thrown.
 */
package com.elnoto.utils;

import com.google.common.reflect.TypeToken;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class GenericType<T> {
    
    private TypeToken<T> type = new TypeToken<T>(getClass()) {};
    
    @SuppressWarnings("unchecked")
    public T getInstance() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        Constructor<?> c = type.getRawType().getConstructor();
        c.setAccessible(true);
        return (T) c.newInstance();
    }
}
