/*
 * Flattens an snmp4j trap PDU and its sender address into plain fields for Gson. The constructor
 * copies the enterprise and trap fields only for a PDUv1, then the header fields every PDU has. It
 * then splits the sender string into address and port, and last copies each variable binding as
 * trimmed OID and value strings. setGenericTrap also fills genericTrapName, so the code and its
 * name are set together.
 */
package com.elnoto.v2.libraries.jsonobjects.snmp;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.utils.GeneralUtils;

import java.util.List;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.VariableBinding;

public final class SnmpTrap {
	@Expose private String snmpVersion;
	@Expose private String enterpriseOid;
	/**
	 * Stays null for non-v1 traps, as do enterpriseOid, specificTrap, timestamp and
	 * genericTrapName.
	 */
	@Expose private Integer genericTrap;
	@Expose private String genericTrapName;
	@Expose private Long timestamp;
	@Expose private Integer specificTrap;
	
	@Expose private String ipAddr;
	@Expose private Integer remotePort;
	
	@Expose private Integer errorStatus;
	@Expose private Integer errorIndex;
	@Expose private Integer requestID;
	@Expose private Integer type;
	
	/**
	 * Created only while bindings are added, so it stays null for a PDU with no bindings.
	 */
	@Expose private List<OidObject> variableBindings;
	
	/**
	 * One variable binding, held as an OID string and the string form of its value.
	 */
	private class OidObject {
		@Expose private String oid;
		@Expose private String value;
		
		public OidObject(String oid, String value) {
			this.oid = oid;
			this.value = value;
		}
		
		public String getOid() {
			return oid;
		}
		
		public void setOid(String oid) {
			this.oid = oid;
		}
		
		public String getValue() {
			return value;
		}
		
		public void setValue(String value) {
			this.value = value;
		}
	}
	
	/**
	 * Class: SnmpTrap
	 * Purpose: Stores relevant information from a PDU object, including the version of the trap.
	 * 
	 * @param pdu
	 * @param ipAddrPlusPort address of the sender in the form "ip/port"
	 */
	public SnmpTrap(PDU pdu, String ipAddrPlusPort) {
		// parse depending on version
		if (pdu instanceof PDUv1) {
			PDUv1 pduV1 = (PDUv1) pdu;
			// These fields exist only on PDUv1; for any other PDU the version is recorded as 2 and
			// they stay unset.
			setEnterpriseOid(pduV1.getEnterprise().toString());
			setGenericTrap(pduV1.getGenericTrap());
			setSpecificTrap(pduV1.getSpecificTrap());
			setTimestamp(pduV1.getTimestamp());
			this.snmpVersion = "1";
		} else {
			// v2 has a different way of defining things such as timestamp etc. These are all defined in the variable bindings of
			// pdu.
			this.snmpVersion = "2";
		}
		
		setErrorStatus(pdu.getErrorStatus());
		setErrorIndex(pdu.getErrorIndex());
		// The request ID arrives as an Integer32 and is converted by setRequestID, which ignores
		// null.
		setRequestID(pdu.getRequestID());
		setType(pdu.getType());
	
		// A null sender leaves ipAddr and remotePort null. For "hostA/162" the split gives "hostA"
		// and "162"; a string without a slash throws ArrayIndexOutOfBoundsException at index 1.
		if (ipAddrPlusPort != null) {
    		String ipAddress = ipAddrPlusPort.split("/")[0];
    		String port = ipAddrPlusPort.split("/")[1];
			setIpAddr(ipAddress);
			// The port is parsed from text and stays null if that part is not a whole number.
			setRemotePort(port);
		}
		
		addVariableBindings(pdu);
	}
	
	// ========================================================
	//          Pertinent Information Getters/Setters 
	// ========================================================
	
	public String getSnmpVersion() {
		return this.snmpVersion;
	}
	
	public void setSnmpVersion(String snmpVersion) {
		this.snmpVersion = snmpVersion;
	}
	
	public String getEnterpriseOid() {
		return this.enterpriseOid;
	}
	
	public void setEnterpriseOid(String enterpriseOid) {
		this.enterpriseOid = enterpriseOid;
	}
	
	public Integer getGenericTrap() {
		return this.genericTrap;
	}
	
	public void setGenericTrap(Integer genericTrap) {
		this.genericTrap = genericTrap;
		setGenericTrapName(genericTrap);
	}
	
	public String getGenericTrapName() {
		return this.genericTrapName;
	}
	
	// derive a generic trap name
	private void setGenericTrapName(Integer genericTrap) {
		// The switch unboxes its argument, so a null genericTrap throws NullPointerException. Any
		// unlisted code gives a null name.
		switch (genericTrap) {
 
			case 0  : this.genericTrapName = "Cold Start"; break;
			case 1  : this.genericTrapName = "Warm Start"; break;
			case 2  : this.genericTrapName = "Link Down"; break;
			case 3  : this.genericTrapName = "Link Up"; break;
			case 4  : this.genericTrapName = "Authentication failure"; break;
			case 5  : this.genericTrapName = "EGP Neighbor Loss"; break;
			case 6  : this.genericTrapName = "Enterprise Specific"; break;
			default : this.genericTrapName = null;
		}
	}

	public Long getTimestamp() {
		return this.timestamp;
	}
	
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	
	public Integer getSpecificTrap() {
		return this.specificTrap;
	}
	
	public void setSpecificTrap(Integer specificTrap) {
		this.specificTrap = specificTrap;
	}
	
	public String getIpAddr() {
		return this.ipAddr;
	}
	
	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}
		
	public Integer getErrorStatus() {
		return this.errorStatus;
	}
	
	public void setErrorStatus(Integer errorStatus) {
		this.errorStatus = errorStatus;
	}
	
	public Integer getErrorIndex() {
		return this.errorIndex;
	}
	
	public void setErrorIndex(Integer errorIndex) {
		this.errorIndex = errorIndex;
	}
	
	public Integer getRequestID() {
		return this.requestID;
	}
	
	public void setRequestID(Integer32 requestID) {
		// A null argument leaves the previous value in place, which is null right after
		// construction.
		if (requestID != null)
			this.requestID = requestID.toInt();
	}
	
	public Integer getType() {
		return this.type;
	}
	
	public void setType(Integer type) {
		this.type = type;
	}
	
	public Integer getRemotePort() {
		return this.remotePort;
	}
	
	public void setRemotePort(String remotePort) {
		try {
			// Integer.parseInt("162") gives 162. A non-numeric or null string throws
			// NumberFormatException, which is swallowed, so the field keeps its previous value.
			this.remotePort = Integer.parseInt(remotePort);
		} catch (NumberFormatException ex) { }
	}
	
	private void addVariableBindings(PDU pdu) {
		OidObject oidObject;
		VariableBinding bind;
		// Walks the bindings in PDU order, index 0 to size() - 1, so the list keeps the order the
		// sender used.
		for (int k = 0; k < pdu.size(); k++) {
			bind = pdu.get(k);
			// The toString output of both the OID and the variable is trimmed of leading and
			// trailing whitespace before it is stored.
			oidObject = new OidObject(bind.getOid().toString().trim(), bind.getVariable().toString().trim());
			this.variableBindings = GeneralUtils.initList(this.variableBindings);
			this.variableBindings.add(oidObject);
		}
	}
}
