/*
 * Static helpers that build MacAddress values from strings, numbers, bytes or the host's network
 * interfaces, render them as text, and classify them. The checks build on each other: getOUI takes
 * a prefix of the separator-less address text through the OUI enum, and isUniversal combines the
 * other predicates. Manufacturer lookups go through a DAO bean fetched from BeanHolder.
 */
package com.elnoto.utils;

import com.elnoto.db.manufacturers.Manufacturer;
import com.elnoto.db.manufacturers.ManufacturerDao;
import com.elnoto.libraries.types.MacAddress;
import com.elnoto.platform.BeanHolder;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;

public class MacAddressUtils {
	private static Logger log = Logger.getLogger(MacAddressUtils.class);

	/**
	 * Each constant holds how many leading characters of the separator-less address text form the
	 * prefix; for example, OUI24 keeps 6 characters and OUI36 keeps 9.
	 */
	public enum OUI {
		OUI24 (6),
		OUI28 (7),
		OUI36 (9)
		;

		private int length;

		OUI(int length) {
			this.length = length;
		}

		public String getOUI(MacAddress macAddress) {
			return macAddress.getMacAddress("").substring(0, length);
		}
	}
	
	public static MacAddress forString(String mac) {
		return new MacAddress(mac);
	}
	
	public static MacAddress forLong(Long mac) {
		return new MacAddress(mac);
	}
	
	public static MacAddress forBytes(byte[] mac) {
		return new MacAddress(mac);
	}
	
	public static MacAddress forInetAddress (InetAddress inetAddress) {
		try {
			// A SocketException is logged at debug level and leads to a null return instead of
			// being thrown.
			byte[] bytes = NetworkInterface.getByInetAddress(inetAddress).getHardwareAddress();
			return new MacAddress(bytes);
		} catch (SocketException e) {
			log.debug("Could not get MAC for IP: " + inetAddress.getHostAddress());
		}
		return null;
	}
	
	public static List<MacAddress> getMacAddresses() {
		List<MacAddress> macList = new ArrayList<>();
		try {
			Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
			while (nifs.hasMoreElements()) {
				// This inner try lets one failing interface be skipped while the remaining ones
				// are still collected.
				try {
					NetworkInterface nif = nifs.nextElement();
					
					byte[] mac = nif.getHardwareAddress();
					// Interfaces with no hardware address, or with bytes MacAddress rejects, are
					// left out; if enumeration itself fails, the list comes back empty.
					if (mac != null) {
						try {
							macList.add(new MacAddress(mac));
						} catch (MacAddress.InvalidMacAddressFormat imaf) {
							// do nothing
						}
					}
				} catch (SocketException e) {
					// do nothing
				}
			}
		} catch (SocketException e) {
			// do nothing
		}
		// Sorting uses MacAddress's natural order, so the result does not depend on the order
		// interfaces were enumerated.
		Collections.sort(macList);
		return macList;
	}
	
	public static String toString(MacAddress mac) {
		return mac.getMacAddress();
	}
	
	public static String toString(MacAddress mac, String separator) {
		return mac.getMacAddress(separator);
	}
	
	/**
	 * The DAO bean is looked up on every call.
	 */
	public static Manufacturer getManufacturer(MacAddress mac) {
		return BeanHolder.getBean(ManufacturerDao.class).getManufacturer(mac);
	}
	
	public static boolean isMulticast(MacAddress mac) {
		return getOUI(mac).equals("01005E");
	}
	
	public static boolean isUnicast(MacAddress mac) {
		return getOUI(mac).equals("00005E");
	}
	
	public static boolean isMaximum(MacAddress mac) {
		return mac.getMacAddr("").equals("FFFFFFFFFFFF");
	}
	
	public static boolean isBroadcast(MacAddress mac) {
		return isMaximum(mac);
	}
	
	public static boolean isMinumum(MacAddress mac) {
		return mac.getMacAddr("").equals("000000000000");
	}
	
	public static boolean isNetwork(MacAddress mac) {
		return isMinumum(mac);
	}
	
	/**
	 * This is true only when none of the five other checks match.
	 */
	public static boolean isUniversal(MacAddress mac) {
		return !isLocal(mac) && !isBroadcast(mac) && !isNetwork(mac) && !isUnicast(mac) && !isMulticast(mac);
	}
	
	/**
	 * The check tests the 0x02 bit of the first byte, which marks a locally administered address.
	 * For example, a first byte of 0x02 or 0x06 gives true, and 0x00 or 0x04 gives false.
	 */
	public static boolean isLocal(MacAddress mac) {
		return (((mac.getAddress()[0]) & 0x02) == 0x02);
	}
	
	public static String getOUI(MacAddress macAddress) {
		return getOUI(macAddress, OUI.OUI24);
	}
	
	public static String getOUI(MacAddress macAddress, OUI oui) {
		return oui.getOUI(macAddress);
	}
}
