/*
 * Stream subtype whose three constructors pass straight to Stream. Identifiers therefore get the
 * same host serial suffix, and online status starts as DEFAULT_ONLINE.
 */
package com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras.streams;

import com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras.Stream;

import org.apache.log4j.Logger;

public class ManagementStream extends Stream {

    private static Logger log = Logger.getLogger(ManagementStream.class.getName());

    public ManagementStream(String customIdentifier) {
        super(customIdentifier);
    }

    public ManagementStream(Integer inputNumber, String vmsName, int versionNum) {
        super(inputNumber, vmsName, versionNum);
    }

    public ManagementStream(String vmsName, int versionNum) {
        super(vmsName, versionNum);
    }
}
