package com.elnoto.libraries.vnnjsonobjects;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.utils.DateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * An event record sent as JSON. Two events are equal when every exposed field except timeStamp and
 * epoch matches, and their timestamps are both null or at most
 * NUMBER_OF_SECONDS_FOR_EVENT_TIMESTAMP_EQUALS seconds apart.
 */
public class Events {
    
    private static Logger log = Logger.getLogger(Events.class.getName());
    
    /**
     * defines how many seconds apart the timestamps of otherwise equal events may be for the events
     * to be considered the same
     */
    private static final int NUMBER_OF_SECONDS_FOR_EVENT_TIMESTAMP_EQUALS = 10;
    
    /**
     * An error in which there is no access to OHM
     */
    public static final String OHMISSUE = "182930";
    
    /**
     * OHM is not running or not installed
     */
    public static final String OHMNOTRUNNING = "18292230";
    
    
    /**
     * IDs are compared as plain strings in equals, so two kinds of event must not share one.
     */
    public static final String RAEXCEPTION =  "98293010";
    public static final String HISTEXCEPTION = "18230210";
    
    public static final String RAOOM = "12318053214";
    
    /**
     * CAOOM
     */
    public static final String CAOOM = "28132193810923";
    
    public static final String RAVMSEVENT = "68474393";
    
    /**
     * The Rockonagent didn't restart itself when it should have.
     * */
    public static final String RADIDNTRESTART = "283213213";
    
    public static final String NEWVMS = "349939023";
    
    /*
     * New session to CM
     */
    public static final String NEWACMS = "3499390232";
    
    public static final String DISKIOPS = "448799023";
    
    /**
     * A WMI error occurred
     */
    public static final String WMIERROR = "390345890";
    
    /**
     * Ping hang
     */
    public static final String PINGHANG = "156918596";
    
    /**
     * Ping hang on Curiosity
     */
    public static final String PING_CURIOSITY = "15326918596";
    
    
    public static final String FALLBACKEXHAUSTED = "52341897";
    
    /**
     * There was an error in the System Events functionality
     */
    public static final String SYSTEMEVENTERROR = "35789003";
    
    public static final String NEWDEVICEMAC = "2398444292";
    
    public static final String NEWSWITCHMAC = "2398444293";
    
    /**
     * Use this type of event  to indicate unidentified mac address or on  that can be identified further via spoofing
     */
    public static final String NEWCAMERAMAC = "2398444294";

    /**
     * Use this type of event  to indicate unidentified mac address or on that can be identified further via switch port security spoofing
     */
    public static final String NEWACCESSMAC = "2398444295";
    
    /**
     * Use this type of event to indicate that we have no switch mac address.
     */
    public static final String EMPTY_SWITCH_MAC = "23984442923";
    
    /**
     * Use this type of event to indicate there is a single Vicon device on  the unit (regardless of one or more cams)
     */
    public static final String VICON_DETECTED = "29293993232";
    
    /**
     * Failed to grab serial number
     */
    public static final String CANTGETSERIALNUM = "2382112342";

    /**
     * Indigo vision enabled after the fact, likely needs an RA restart
     */
    public static final String INDIGO_VISION_ENABLED = "5423232323";
    
    /**
     * There was a problem creating a schedualared task
     */
    public static final String SCHTASK_HUNG = "892345189";
	
    /**
     * The diskpart output could not be parsed
     */
    public static final String DISKPART_ERROR = "3421782239";
	
    /**
     * RA encountered an error determining that an enpoint is missing a MAC address or IP Address
     */
    public static final String MISSING_IDENTIFIER = "23123132556";
    
    /**
     * Occupance manager indicates during last fast poll pass that the lock broken
     */
    public static final String FAST_POLL_LOCK_BROKEN = "282389459213";
    
    /**
     * Report from HMNFT when it encounters a terminal situation
     */
    public static final String HNETMON_FAILED = "45612389756456";
    
    /**
     * RA wasn't able to add a switch port
     */
    public static final String SWITCH_PORT_ADD_FAIL = "12312345512";
    
    /**
     * Opened to keep track of HMFT runtime startup errors
     */
    public static final String HMFT_RUNTIME_ERROR = "857822321";
    
    /**
     * Opened to keep track of HNetMon runtime errors
     */
    public static final String HNETMON_RUNTIME_ERROR = "8578222321";
    
    /**
     * Exception thrown in RA run
     */
    public static final String EXCEPTION_IN_RA_RUN = "2334546223";    

    /**
     * Storstac Uptime too large - might need reboot
     */
    public static final String STORSTAC_UPTIME = "2319810932091";
    
    /**
     * Error for any switch collection
     */
    public static final String GENERIC_SWITCH_COLLECTION_ERROR = "45645612317869";
    
    /**
     * we're getting a bad original start date for a video source (likely because the polling lock broke)
     */
    public static final String FAST_POLL_CANT_GET_ORIGINAL_START_DATE = "FAST_POLL_CANT_GET_ORIGINAL_START_DATE";

    /**
     * Most IDs are digit strings, but FAST_POLL_CANT_GET_ORIGINAL_START_DATE uses its own name as
     * its ID.
     */
    public static final String ARCHIVER_QUERY_FAIL = "7893423176";

    public static final String CAM_QUERY_FAIL = "480178903";

    /**
     * AmagVMs has multiple recordings at a time, something weird happening
     */
    public static final String AMAG_VMS_RECORDING_MULTIPLE = "480178903213";
    
    /**
     * Genetec has no IP address for the iSMS manager
     */
    public static final String GENETEC_NO_MANAGER_IP = "5656215767456";
    
    public static final String THRIVE_RECORDING_KEYS = "129391039";
    
    public static final String UNABLE_TO_LOG_INTO_3VR_DB = "2312321355";
    
    /**
     * EXACQ permission button for Linux
     */
    public static final String EXACQ_LINUX_PERMISSION = "8975618433185";
    
    //*********************************************************************************//
    // EVENTS USED TO COMMUNICATE RAWATCHDOG INFORMATION TO THE CLOUD FOLLOW BELOW   ///
    //*********************************************************************************//
    
    /**
     * There was a problem with ra raWatchDog communication
     */
    public static final String RA_COMMUNICATION_ERROR = "127878129321";
    
    /**
     * RA is not running and we are getting no response from pinging it
     */
    public static final String RA_NO_VERSION_NO_PING = "282920133";
    
    /**
     * RA is not running but we are getting a response from pinging it
     */
    public static final String RA_NO_VERSION_PING = "829201334";
    
    /**
     * RA timeout but it has restarted because if we can ping it that means we obtained a response from a 
     * freshly launched JVM instance so there is something weird going on
     */
    public static final String RA_RESTARTED_HUNG = "72928798";
    
    /**
     * RA timeout and we successfully restarted it
     */
    public static final String RA_SUCCESS_RESTART = "5738478";
    
    /**
     * RA thread does not stop thread before restarting it
     */
    public static final String RA_THREAD_NEVER_DIED = "123543254";
    
    
    //*********************************************************************************//
    // EVENTS USED TO COMMUNICATE V2RAWATCHDOG INFORMATION TO THE CLOUD FOLLOW BELOW ///
    //*********************************************************************************//
    
    /**
     * There was a problem with v2ra raWatchDog communication
     */
    public static final String V2RA_COMMUNICATION_ERROR = "2127878129321";
    
    /**
     * V2RA is not running and we are getting no response from pinging it
     */
    public static final String V2RA_NO_VERSION_NO_PING = "2282920133";
    
    /**
     * V2RA is not running but we are getting a response from pinging it
     */
    public static final String V2RA_NO_VERSION_PING = "2829201334";
    
    /**
     * V2RA timeout but it has restarted because if we can ping it that means we obtained a response from a 
     * freshly launched JVM instance so there is something weird going on
     */
    public static final String V2RA_RESTARTED_HUNG = "272928798";
    
    /**
     * V2RA timeout and we successfully restarted it
     */
    public static final String V2RA_SUCCESS_RESTART = "25738478";
    
    /**
     * V2RA thread does not stop thread before restarting it
     */
    public static final String V2RA_THREAD_NEVER_DIED = "2123543254";
    
    
    //*********************************************************************************//
    //***************** CFUM event identifiers follow this line  ***************/
    //*********************************************************************************//
    /*
     * Successfully aborted a Firmware Upgrade Job
     */
    public static final String CFUM_ABORT_SUCCESS = "56418135185487";
    
    /*
     * THe CFUM aborted the job, but encountered an error.
     */
    public static final String CFUM_ABORT_FAILED = "878974631584811";
    
    /*
     * The CFUM was unable to start a camera firmware job
     */
    public static final String CFUM_START_FAILED = "457871684687454";

    
    /**
     * Only asFirmwareEvents and setType set type; every constructor leaves it null.
     */
    @Expose
    private String type; 
    @Expose
    private String priority; // enum type
    @Expose
    private String eventName;
    @Expose
    private String eventDesc;
    @Expose
    private String eventSrcName;
    @Expose
    private String eventID; // enum type
    @Expose
    /**
     * Use overloaded setter to manage timestamp values
     */
    private String timeStamp;
    /**
     * Derived from timeStamp by setTimeStamp. It keeps its previous value, null on a new object,
     * when the timestamp can't be parsed.
     */
    @Expose
    /**
     * Do not change the value directly, use the ovrloaded setter. Milliseconds since epoch event colllected
     */
    private Long epoch;    
    @Expose
    private String keyWord;

    public static final String CRITICAL = "critical";
    public static final String ERROR = "error";
    public static final String INFO = "info";
    public static final String CONFIG = "config";
    public static final String WARN = "warn";
    
    /**
     * Source name used by the constructors that take no eventSrcName.
     */
    private static final String ROCKON_EVENT = "rockon event";
    
    public static final String CFUM_EVENT = "cfum event";
    public static final String CFUM_EVENT_TYPE = "Firmware Upgrade Alert";

    /**
     * Leaves every field null, including timeStamp and epoch.
     */
    public Events() {
    }
    
    /**
     * The timestamp is the current date, and epoch is derived from it.
     */
    public Events(String eventName, String eventID, String priority) {
        this.eventName = eventName;
        this.eventID = eventID;
        this.eventSrcName = ROCKON_EVENT;
        this.priority = priority;
        setTimeStamp(DateUtils.getDate());
    }
    
    public Events(String eventName, String eventID, String priority, String description) {
        this.eventName = eventName;
        this.eventID = eventID;
        this.eventSrcName = ROCKON_EVENT;
        this.priority = priority;
        this.eventDesc = description;
        setTimeStamp(DateUtils.getDate());
    }    
    
    public Events(String eventName, String eventID, String eventSrcName, String priority, String description) {
        this.eventName = eventName;
        this.eventID = eventID;
        this.eventSrcName = eventSrcName;
        this.priority = priority;
        this.eventDesc = description;
        setTimeStamp(DateUtils.getDate());
    }
    
    /**
     * Overwrites the name, ID, type, source, priority and timestamp on this object and returns it.
     * The description and keyword are left as they were.
     */
    public Events asFirmwareEvents(CFUMEvents event, String eventID, String priority) {
        this.eventName = event.getEventName();
        this.eventID = eventID;
        this.type = CFUM_EVENT_TYPE;
        this.eventSrcName = CFUM_EVENT;
        this.priority = priority;
        setTimeStamp(DateUtils.getDate());
        return this;
    }
    
    public Events asFirmwareEvents(Throwable throwable, String eventID, String priority) {
        // A null exception message yields "... due to - null".
        this.eventName = "Camera firmware thread failed due to - " + throwable.getMessage();
        this.eventID = eventID;
        this.type = CFUM_EVENT_TYPE;
        this.eventSrcName = CFUM_EVENT;
        this.priority = priority;
        setTimeStamp(DateUtils.getDate());
        return this;
    }
    
    /**
     * Same as the four-argument constructor, but the timestamp comes from tsDate instead of the
     * current time.
     */
    public Events(String eventName, String eventID, String priority, String description, Date tsDate) {
        this.eventName = eventName;
        this.eventID = eventID;
        this.eventSrcName = ROCKON_EVENT;
        this.priority = priority;
        this.eventDesc = description;
        setTimeStamp(DateUtils.getDate(tsDate));
    }    

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public String getEventSrcName() {
        return eventSrcName;
    }

    public void setEventSrcName(String eventSrcName) {
        this.eventSrcName = eventSrcName;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * Final because the constructors call it, so a subclass can't change it before the subclass
     * itself is initialised. A null or unparseable value still sets timeStamp but leaves epoch
     * unchanged.
     */
    public final void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
        try {
            epoch = DateUtils.toDate(timeStamp).getTime();
        } catch (ParseException | NullPointerException ex) {
            try {
                epoch = DateUtils.toDate(timeStamp).getTime();
            } catch (ParseException | NullPointerException ex2) {
                //can't set epoch, will just manage date logic via the timestamp then
            }
        }
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * Leaves out timeStamp and epoch so that events equal under the time window also hash alike.
     * Adding either field would break HashSet and HashMap lookups of such events.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 29 * hash + Objects.hashCode(this.type);
        hash = 29 * hash + Objects.hashCode(this.priority);
        hash = 29 * hash + Objects.hashCode(this.eventName);
        hash = 29 * hash + Objects.hashCode(this.eventDesc);
        hash = 29 * hash + Objects.hashCode(this.eventSrcName);
        hash = 29 * hash + Objects.hashCode(this.eventID);
        hash = 29 * hash + Objects.hashCode(this.keyWord);
        return hash;
    }

    /**
     * Closeness is checked pair by pair. A and B 8 s apart are equal, and so are B and C 8 s
     * apart, while A and C at 16 s are not.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Events other = (Events) obj;
        if (!Objects.equals(this.type, other.type)) {
            return false;
        }
        if (!Objects.equals(this.priority, other.priority)) {
            return false;
        }
        if (!Objects.equals(this.eventName, other.eventName)) {
            return false;
        }
        if (!Objects.equals(this.eventDesc, other.eventDesc)) {
            return false;
        }
        if (!Objects.equals(this.eventSrcName, other.eventSrcName)) {
            return false;
        }
        if (!Objects.equals(this.eventID, other.eventID)) {
            return false;
        }
        if (!Objects.equals(this.keyWord, other.keyWord)) {
            return false;
        }
         
        // When only one of the timestamps is null, the events are never equal.
        if (this.timeStamp == null && other.timeStamp == null) {
            return true;
        } else if (this.timeStamp == null && other.timeStamp != null) {
            return false;
        } else if (this.timeStamp != null && other.timeStamp == null) {
            return false;
        } else {
            // timestamps within a few seconds of each other count as equal
            try {        
                Date date1 = null;
                try {
                    date1 = DateUtils.toDate(timeStamp);                    
                } catch (ParseException ex) {
                    date1 = DateUtils.toDate(timeStamp);                    
                }
                Date date2 = null;
                try {
                    date2 = DateUtils.toDate(other.timeStamp);                    
                } catch (ParseException ex) {
                    date2 = DateUtils.toDate(other.timeStamp);                    
                }                
                // For example, 12:00:00 and 12:00:09 are 9 seconds apart and count as the same
                // event.
                if (DateUtils.secondsBetweenDates(date1, date2) <= NUMBER_OF_SECONDS_FOR_EVENT_TIMESTAMP_EQUALS) {
                    return true;
                }
                return false;
            } catch (ParseException ex) {
                // If a timestamp can't be parsed, the error is logged and the events count as
                // equal.
                log.error("", ex);
                return true;
            }                
        }                
    }
    
    
}
