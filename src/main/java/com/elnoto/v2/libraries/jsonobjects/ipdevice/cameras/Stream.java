/*
 * Models one camera video stream as a Gson-serialized component whose @Expose fields are written
 * out. The constructors build an identifier, and setIdentification extends it with a prefix of the
 * host serial number. The recorder and archive path setters also derive root-path sets from the
 * same strings. Several collections are created only on first add, so their getters return null
 * until then. The histogram and retention-match methods that take a vmsName ignore it and delegate
 * to the single-stream versions inherited from RetentionHistogram.
 */
package com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.libraries.types.FilePath;
import com.elnoto.libraries.types.FileRootPath;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.libraries.vnnjsonobjects.Histogram;
import com.elnoto.v2.libraries.ValueDescState;
import com.elnoto.v2.libraries.jsonobjects.Component;
import com.elnoto.v2.libraries.jsonobjects.component.storage.Partition;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras.streams.ManagementServerMatch;

import java.nio.file.InvalidPathException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stream: representation of a video stream from a camera.
 */
public class Stream extends RetentionHistogram implements HasHistogram {
    public static final String UNNAMED_CAMERA_NAME = "UNNAMED";

    public static String NICE_SNMP = "NICE_SNMP";

    @Expose
    private Boolean enabledInVms;   // is the stream enabled in the NVR
    @Expose
    private Boolean enabled;
    @Expose
    private Boolean fromVms;
    @Expose
    private String vmsName;         // camera name in the NVR (possibly ambiguous)
    @Expose
    private List<String> streamSources;
    @Expose
    private Integer streamNumber;   // stream number source 
    @Expose
    private Integer inputNumber;    // encoder input (useful for multi head encoders)
    @Expose
    private Double fps;             // frames per second achieved for this camera
    @Expose
    private String resolution;      // resolution for the recording
    @Expose
    private Boolean isOnboardMotionDetectionEnabled;
    @Expose
    private String codec;           // compressor used for the recording (h264, mjpeg, etc)
    @Expose
    private Boolean isPtz;
    @Expose
    private Set<String> recorderPaths;
    @Expose
    private String FileServerStatus;
    @Expose
    private Set<String> archivePaths;
    @Expose
    private Set<FileRootPath> recordingDriveLetters;
    @Expose
    private Set<FileRootPath> archiveDriveLetters;
    @Expose
    private Long retentionDayGoal;
    @Expose
    private Double recordingBytes;
    @Expose
    private List<String> streamSecretDebug;
    @Expose
    private List<Component> managementMatches;

    private final static Boolean DEFAULT_ONLINE = null;
    
    /**
     * The host serial is appended only when it is longer than this many characters, and then only
     * its first this-many characters are used.
     */
    private static final int CHARS_OF_SERIALNUM_TO_GRAB = 10;

    // use this constructor when you don't have a known VMS channel (e.g., genetec support id)
    public Stream(String customIdentifier) {
        // Identification version 0 is used when the caller supplies no version.
        this(0, customIdentifier);
    }
    
    public Stream(int identifierVersion, String customIdentifier) {
        setIdentification(customIdentifier, identifierVersion);
        setOnline(DEFAULT_ONLINE);
    }
    
    public Stream(Integer inputNumber, String vmsName, int versionNum) {
        // Example: input 2 and name "Lobby" give "2_Lobby" before the host suffix; a null input
        // number gives "null_Lobby" through string concatenation.
        setIdentification(inputNumber + "_" + vmsName, versionNum);
        setInputNumber(inputNumber);
        setVmsName(vmsName);
        setOnline(DEFAULT_ONLINE);
    }

    public Stream(String vmsName, int versionNum) {
        setIdentification(vmsName, versionNum);
        setVmsName(vmsName);
        setOnline(DEFAULT_ONLINE);
    }

    /**
     * Every constructor passes through this override, so each Stream identifier carries the host
     * suffix when one is available; calling super.setIdentification directly would skip it.
     */
    @Override
    public void setIdentification(String identifier, int version) {
        String id = appendHostIdToIdentifier(identifier);
        super.setIdentification(id, version);
    }

    private String appendHostIdToIdentifier(String identifier) {
        String serialNum = BasicConfig.getHostV2SerialNumber();
        // The serial must be strictly longer than 10 characters: a 12-character serial
        // "ABCDEFGHIJKL" turns "2_Lobby" into "2_Lobby_ABCDEFGHIJ", while a 10-character serial
        // leaves the identifier unchanged.
        if ( (serialNum != null) && !(serialNum.isEmpty()) 
                && (serialNum.length() > CHARS_OF_SERIALNUM_TO_GRAB) ) {
            return identifier + "_" + serialNum.substring(0, CHARS_OF_SERIALNUM_TO_GRAB);
        } else {
            return identifier;
        }
    }

    public Boolean enabledInVms() {
        return this.enabledInVms;
    }

    public void setEnabledInVms(Boolean enabledInVms) {
        this.enabledInVms = enabledInVms;
    }

    public Boolean fromVms() {
        return this.fromVms;
    }

    public void setFromVms(Boolean fromVms) {
        this.fromVms = fromVms;
    }

    public Boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getVmsName() {
        return this.vmsName;
    }
    
    public String getFileServerStatus() {
        return FileServerStatus;
    }

    public void setFileServerStatus(String fileServerStatus) {
        FileServerStatus = fileServerStatus;
    }

    final public void setVmsName(String vmsName) {
        this.vmsName = vmsName;
    }

    public List<String> getStreamSources() {
        return this.streamSources;
    }

    public void addStreamSource(String streamSource) {
        if (streamSource == null) return;
        // initList creates the list on first use, so the field stays null while no source has been
        // added; the same pattern backs the other add methods.
        this.streamSources = GeneralUtils.initList(this.streamSources);
        this.streamSources.add(streamSource);
    }

    public void addStreamSources(List<String> streamSources) {
        if (streamSources == null) return;
        this.streamSources = GeneralUtils.initList(this.streamSources);
        this.streamSources.addAll(streamSources);
    }

    public Integer getStreamNumber() {
        return streamNumber;
    }

    public void setStreamNumber(Integer streamNumber) {
        this.streamNumber = streamNumber;
    }

    public Integer getInputNumber() {
        return this.inputNumber;
    }

    final public void setInputNumber(Integer inputNumber) {
        this.inputNumber = inputNumber;
    }

    public Double getFps() {
        return fps;
    }

    public void setFps(Double fps) {
        this.fps = fps;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public Boolean isIsOnboardMotionDetectionEnabled() {
        return isOnboardMotionDetectionEnabled;
    }

    public void setIsOnboardMotionDetectionEnabled(Boolean isOnboardMotionDetectionEnabled) {
        this.isOnboardMotionDetectionEnabled = isOnboardMotionDetectionEnabled;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public Boolean isPTZ() {
        return isPtz;
    }

    public void setIsPTZ(Boolean isPtz) {
        this.isPtz = isPtz;
    }

    public Set<String> getRecorderPaths() {
        return recorderPaths;
    }

    public void setRecorderPaths(Set<String> recorderPaths) {
    	// A null or empty set is ignored, which leaves the previous paths and drive letters in
    	// place rather than clearing them.
    	if(recorderPaths == null || recorderPaths.isEmpty()){
    		return;
    	}
    	
    	// Stored paths are uppercased and null or blank entries are dropped, so {"d:\rec", " "} is
    	// stored as {"D:\REC"}.
    	Set<String> uppercaseRecorderPathSet = new HashSet<>();
    	
    	for(String recPath: recorderPaths) {
        	  if(recPath == null || recPath.trim().length() == 0){
        		  continue;
        	  }
    		  uppercaseRecorderPathSet.add(recPath.toUpperCase());
        }
    	
    	this.recorderPaths = uppercaseRecorderPathSet;
    	
        // Drive letters are derived from the caller's original strings, not from the uppercased
        // copy. They are added to any drive set already present.
        setRecordingDrives(recorderPaths);
    }

    /**
     * Each path is turned into a FileRootPath, and paths that fail to parse are skipped silently,
     * so the set can end up with fewer entries than the input or stay null.
     */
    private void setRecordingDrives(Set<String> recorderPaths) {
        if(recorderPaths == null || recorderPaths.isEmpty()){
    		return;
    	}
    	
        FileRootPath driveLetter;

        for(String recPath: recorderPaths){
            try {
                driveLetter = new FileRootPath(recPath, false);
                this.recordingDriveLetters = GeneralUtils.initSet(this.recordingDriveLetters);
                this.recordingDriveLetters.add(driveLetter);
            } catch (FilePath.PathFormatException|InvalidPathException ex) {
            }
        }
    }

    private void setArchivingDrives(Set<String> archiverPaths) {
        if(archiverPaths == null || archiverPaths.isEmpty()){
    		return;
    	}
    	
        FileRootPath driveLetter;

        // This loop reads the archivePaths field rather than the parameter, so setArchivingPaths
        // must assign the field before calling this method.
        for(String arcPath: archivePaths){
            try {
                driveLetter = new FileRootPath(arcPath, false);
                this.archiveDriveLetters = GeneralUtils.initSet(this.archiveDriveLetters);
                this.archiveDriveLetters.add(driveLetter);
            } catch (FilePath.PathFormatException|InvalidPathException ex) {
            }
        }
    }
    
    /**
     * Unlike setRecorderPaths, this stores the set as given, with no uppercasing and no filtering,
     * and a null argument replaces the old paths. The drive set is only added to, never rebuilt.
     */
    public void setArchivingPaths(Set<String> archivePaths) {
        this.archivePaths = archivePaths;
        setArchivingDrives(archivePaths);
    }

    public Set<String> getArchivePaths() {
        return archivePaths;
    }

    public Set<FileRootPath> getRecordingDriveLetters() {
        return this.recordingDriveLetters;
    }

    public Set<FileRootPath> getArchiveDriveLetters() {
        return this.archiveDriveLetters;
    }

    public Long getRetentionDayGoal() {
        return retentionDayGoal;
    }

    public void setRetentionDayGoal(Long retentionDayGoal) {
        this.retentionDayGoal = retentionDayGoal;
    }

    public Double getRecordingBytes() {
        return recordingBytes;
    }

    public void setRecordingBytes(Double recordingBytes) {
        this.recordingBytes = recordingBytes;
        // Each call also records a state entry in bytes per second; a null value appears in it as
        // the string "null".
        addState(new ValueDescState("Recording Bytes", "STREAM", recordingBytes + "", "Bytes per Second"));
    }

    public Collection<String> getStreamSecretDebug() {
        return this.streamSecretDebug;
    }

    public void setStreamSecretDebug(List<String> streamSecretDebug) {
        this.streamSecretDebug = streamSecretDebug;
    }
    
    public void addStreamSecretDebug(String debugString) {
        if (debugString == null) return;
        this.streamSecretDebug = GeneralUtils.initList(this.streamSecretDebug);
        this.streamSecretDebug.add(debugString);
    }

    /**
     * The histogram and retention-match overrides below ignore vmsName because a stream holds only
     * one set of histograms; each call forwards to the inherited version without the name.
     */
    @Override
    public Collection<Histogram> getAllHistograms() {
        return getHistograms();
    }

    @Override
    public Collection<Histogram> getHistograms(String vmsName) {
        return getHistograms();
    }

    @Override
    public Histogram getHistogramByDriveLetter(String vmsName, String driveLetter) {
        return getHistogramByDriveLetter(driveLetter);
    }

    @Override
    public void addHistogram(String vmsName, Histogram hist, String driveLetter) {
        addHistogram(hist, driveLetter);
    }

    @Override
    public void setCamHists(String vmsName, Collection<Histogram> streamHists) {
        setCamHists(streamHists);
    }

    @Override
    public Set<String> getRetentionMatchFields(String vmsName) {
        return getRetentionMatchFields();
    }

    @Override
    public void setRetentionMatchFields(String vmsName, Set<String> retentionMatchFields) {
        setRetentionMatchFields(retentionMatchFields);
    }

    @Override
    public void addRetentionMatchFields(String vmsName, Set<String> retentionMatchFields) {
        addRetentionMatchFields(retentionMatchFields);
    }

    @Override
    public void addRetentionMatchField(String vmsName, String retMatchField) {
        addRetentionMatchField(retMatchField);
    }

    public Collection<Partition> getPartitions() {
        // Partitions are kept as child components added by addPartition, not in a field of their
        // own, so reading them means filtering the components by type.
        return getComponentsSubtype(Partition.class, true);
    }

    public void addPartition(Partition partition) {
        this.addComponent(partition);
    }

    public void addManagementMatch(ManagementServerMatch comp) {
        // Null matches are ignored; matches are held in a list typed as Component and serialized
        // with the stream's other exposed fields.
        if (comp == null) return;
        this.managementMatches = GeneralUtils.initList(this.managementMatches);
        this.managementMatches.add(comp);
    }
}
