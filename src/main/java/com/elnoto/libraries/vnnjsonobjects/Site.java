/*
 * Site holds one site's details and status as fields marked @Expose for Gson. Its list fields stay
 * null until an add method first creates them, and debug entries pile up until wipeDebug drops
 * them. The constructor derives epoch from the timeStamp set when the object is built.
 */
package com.elnoto.libraries.vnnjsonobjects;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.utils.DateUtils;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.v2.libraries.HostState;
import com.elnoto.v2.libraries.jsonobjects.RecordingAgentV2;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras.NmapItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This object is a high level representation of a site in VNN.
 *
 */
public class Site implements IHasDebug{
	@Expose public String name;
	@Expose public String vnnUrl;
	@Expose public String siteId;
	@Expose public String siteEmail;
	@Expose public String sitePhone;
	@Expose public String snailMail;
	@Expose public String siteAddress;
	@Expose public String siteVMS;
	@Expose public String siteAnyOtherInfo;
	@Expose public String lastUpdateRecieved;
	@Expose public String caVersion;
	@Expose public String siteKey;
	/**
	 * Field initializers run before the constructor body, so the constructor can parse this value
	 * into epoch.
	 */
	@Expose public String timeStamp = DateUtils.getDate();
	
	@Expose public String forceJsonVersion;
	
	@Expose public Long epoch;
	@Expose public String caTomcatVersion;
	@Expose public List<Integer> racaFilesVersions;
	@Expose public List<String> raVersions;
	@Expose public List<Events> events;
	@Expose public List<RecordingAgentV2> recordingAgentsV2;
	@Expose public List<RecordingAgentV2> recordingAgentsV2Dot1;
	@Expose public List<String> CaIpAddresses;
	@Expose private List<Map<String, Object>> debugData;
	
	@Expose public List<HostState> sphereStates; 
	@Expose public Collection<NmapItem> editRAConfiguration;
	@Expose public Boolean isUsingProxy;
	@Expose public Boolean hasCapabilityFastKeepAlive;
	
	public Site(){
		try{
			// If the parse or the lookup fails, the exception is swallowed and epoch stays null.
			this.epoch = DateUtils.toDate(timeStamp).getTime();
		}catch(ParseException|NullPointerException e){
			// Should not occur since we are processing our date here.
		}
	}

	public void addSphereStates(HostState state) {
		// A null state is ignored, so the list is never created just to hold nothing.
		if(state == null){
			return;
		}
		if(sphereStates == null){
			sphereStates = new ArrayList<>();
		}
		sphereStates.add(state);
	}
	
	public void addAllSphereStates(Collection<HostState> states) {
		if(states == null){
			return;
		}
		if(sphereStates == null){
			sphereStates = new ArrayList<>();
		}
		sphereStates.addAll(states);
	}
	
	public void addRecordingAgentV2Dot1(RecordingAgentV2 v2Dot1) {
		recordingAgentsV2Dot1  = GeneralUtils.initList(recordingAgentsV2Dot1);
		// A null agent is appended as it is, with no check like the one in addSphereStates.
		recordingAgentsV2Dot1.add(v2Dot1);
	}
	
	public void addAllRecordingAgentV2Dot1(Collection<RecordingAgentV2> v2Dot1Collection) {
		recordingAgentsV2Dot1  = GeneralUtils.initList(recordingAgentsV2Dot1);
		recordingAgentsV2Dot1.addAll(v2Dot1Collection);
	}

	public void wipeDebug(){
		// This sets the field to null rather than an empty list, so the next debug add goes
		// through initList again.
		debugData = null;
	}
	
	@Override
	public void addObjectToDebug(String key, Object value) {
		debugData = GeneralUtils.initList(debugData);
		// Each key/value pair gets its own one-entry map, so a repeated key adds a new entry
		// instead of overwriting the old one.
		Map<String, Object> newMap = new HashMap<>();
		newMap.put(key, value);
		debugData.add(newMap);
	}

	@Override
	public void addMapToDebug(HashMap<String, Object> mapToAdd) {
		// The caller's map itself is stored, not a copy, so later changes to it show up in
		// debugData.
		if(mapToAdd == null || mapToAdd.isEmpty()){
			return;
		}
		debugData = GeneralUtils.initList(debugData);
		debugData.add(mapToAdd);
	}
}
