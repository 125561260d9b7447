/*
 * Contract for objects that accept debug data as single key/value pairs or as whole maps.
 */
package com.elnoto.libraries.vnnjsonobjects;

import java.util.HashMap;

public interface IHasDebug {
    public void addObjectToDebug(String key, Object value);
    
    public void addMapToDebug(HashMap<String, Object> map);
}
