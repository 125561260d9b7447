/*
 * Adds Genetec recording ids to a Stream: the set-valued recordingIds has accessors, while the
 * deprecated single recordingId has none here but is still marked for Gson serialization.
 */
package com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras.streams;

import com.google.gson.annotations.Expose;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras.Stream;

import java.util.Set;

import org.apache.log4j.Logger;

public class GenetecStream extends Stream {
    private static Logger log = Logger.getLogger(GenetecStream.class.getName());
    
    @Expose @Deprecated
    protected Integer recordingId;

    @Expose
    protected Set<Integer> recordingIds;

    /**
     * This constructor delegates to the single-argument Stream constructor, so identification
     * version 0 is used.
     */
    public GenetecStream(String identifier) {
        super(identifier);
    }

    public GenetecStream(Integer inputNumber, String vmsName, int versionNum) {
        super(inputNumber, vmsName, versionNum);
    }

    public Set<Integer> getRecordingIds() {
        return this.recordingIds;
    }

    public void setRecordingIds(Set<Integer> recordingIds) {
        this.recordingIds = recordingIds;
    }
}
