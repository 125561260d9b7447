/*
 * Component carrying a management-server identifier and version with null online status.
 * Stream.addManagementMatch collects these, and their identifiers get no host suffix.
 */
package com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras.streams;

import com.elnoto.v2.libraries.jsonobjects.Component;

import org.apache.log4j.Logger;

public class ManagementServerMatch extends Component {
    private static Logger log = Logger.getLogger(ManagementServerMatch.class.getName());

    public ManagementServerMatch(String identifier, Integer identifierVersion) {
        setIdentification(identifier, identifierVersion);
        setOnline(null);
    }
}
