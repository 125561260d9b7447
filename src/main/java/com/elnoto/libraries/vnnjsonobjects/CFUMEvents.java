/*
 * Lists the outcomes a firmware upgrade job can report, and gives each one a fixed message string.
 * Events.asFirmwareEvents copies getEventName into the event's name, so a reported event carries
 * this message text rather than the constant's name. Adding a constant requires a message in the
 * constructor call.
 */
package com.elnoto.libraries.vnnjsonobjects;

public enum CFUMEvents {

    STARTED("Firmware upgrade started"),
    SUCCESS("Camera firmware completed successfully"),
    REVERTED("Firmware version reverted"),
    CANCELLED("CFUM Successfully cancelled upgrade job"),
    FAILED_FILE_VERIFICATION("Agent cancelled job due to file verification"),
    FAILED_TO_CONNECT_RA("Agent cancelled job due to RA connection exception"),
    CANCELLED_ON_RESTART("Camera upgrade was in progress when RA restarted"),
    NOT_SUPPORTED("Firmware upgrade not supported"),
    NO_CREDENTIALS("Could not get credentials for camera"),
    START_FAILED("Camera firmware failed to initiate upgrade"),
    NO_START_VERSION("Could not get start firmware version for camera"),
    MATCHES_EXPECTED("Camera firmware version matches expected version"),
    UNEXPECTED_VERSION("Camera firmware version does not match expected"),
    THREAD_TIMEOUT("Camera firmware thread timeout"),
    ABORT_FAILED("CFUM Failed to abort"),
    QUEUE_EMPTY("CFUM queue was empty"),
    WRONG_JOB("CFUM Attempting to abort different job");

    /**
     * Set only by the constructor and never changed afterwards, so each constant keeps one message
     * for the life of the program.
     */
    private String eventName;

    CFUMEvents(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }    
}
