/*
 * Holds one realm record in public fields with no methods, and links its initiators as
 * StorStacRealmInitiator entries. The lowercase list initiators and the int count Initiators are
 * separate fields, and nothing here keeps the count equal to the list size. Counts such as Disks
 * and Volumes are primitive ints that read 0 when unset, while ConnectedCLIUsers is a boxed
 * Integer that stays null.
 */
package com.elnoto.v2.libraries.jsonobjects.storstac;

import java.util.List;

import org.apache.log4j.Logger;

public class StorStacRealm {
	private static Logger log = Logger.getLogger(StorStacRealm.class.getName());
	public List<StorStacRealmInitiator> initiators;
	public String Realm;
	public String MgmtSSL;
	public String LoadBalancing;
	public String ManagementVolumeLocation;
	public int RequestedSpareDisks;
	public int AvailableSpareDisks;
	public int AvailableDisks;
	public String realmIdentifier;
	public String Video;
	public String InitRebuildSpeed;
	public String TwoDiskFaultTolerant;
	public String DhcpSubnet;
	public String DhcpSubnetMask;
	public String ID;
	public String Name;
	public String Oper;
	public String Admin;
	public String State;
	public String Alerts;
	public String InternalState;
	public int iSCSIVersion;
	public String Domain;
	public String DomainDate;
	public String RealmIp;
	public String RealmMask;
	public String IscsiTargetIp;
	public String IscsiTargetMask;
	public String DefaultGateway;
	public String DefaultEmail;
	public String MailRelay;
	public String RealmTimeSource;
	public String SystemTime;
	public String RealmTimeZone;
	public String DNS1;
	public String DNS2;
	public String IpDomain;
	public String IsnsIp;
	public String IsnsEnabled;
	public String MirrorReadPolicy;
	public String BalancingMethod;
	public String DiskSubsystem;
	public String Model;
	public int Controllers;
	public int Enclosures;
	public int Disks;
	public int Volumes;
	public long AllocatedInUse;
	public long FreeDiskSpace;
	public long TotalDiskSpace;
	public long Replications;
	public int Initiators;
	public long AllocatedAvailable;
	public String MgmtMask;
	/**
	 * Boxed so that an absent value stays null instead of reading 0 like the neighbouring int
	 * counts.
	 */
	public Integer ConnectedCLIUsers;
	public String CliAccess;
}
