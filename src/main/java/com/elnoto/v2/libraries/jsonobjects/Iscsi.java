/*
 * A String-to-String map whose key lookups ignore letter case.
 */
package com.elnoto.v2.libraries.jsonobjects;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

public class Iscsi extends CaseInsensitiveMap<String,String> {
}
