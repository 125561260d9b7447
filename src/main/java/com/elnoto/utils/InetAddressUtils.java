/*
 * Parses, builds and formats java.net addresses, and works out subnet masks, prefix lengths,
 * network and broadcast addresses for them. The parsing methods accept a bare literal, a bracketed
 * IPv6 literal, a hostname, a URI or the "host/ip" form that InetAddress.toString() prints.
 * toString(InetAddress) writes a form those parsers read back, and the nested Gson Serializer
 * relies on that pairing. Hostnames are looked up through DNS first; when that fails the literal
 * part is used, and the name is attached by reflection without a lookup. The interface helpers
 * list local addresses and sort them with a comparator chosen on each call from the ConfigService
 * custom agent parameters, so they need that bean registered in BeanHolder.
 */
package com.elnoto.utils;

import com.google.common.net.InetAddresses;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.elnoto.config.ConfigService;
import com.elnoto.platform.BeanHolder;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * InetAddressUtils: Resuable methods that deal with InetAddresses
 *
 */

public class InetAddressUtils {

	private static Logger log = Logger.getLogger(InetAddressUtils.class);
	
	/**
	 * Same as forString(address, true): when the name does not resolve but a literal is present,
	 * the name is still attached to the returned address.
	 */
	public static InetAddress forString(String address) throws UnknownHostException {
		return forString(address, true);
	}
	
	/**
	 * Retrieve the Inet Address given the name of this host
	 * @param address
	 * @param forceHost
	 * @return
	 * @throws UnknownHostException
	 */
	public static InetAddress forString(String address, boolean forceHost) throws UnknownHostException {
		if (address == null) {
			throw new UnknownHostException("address cannot be null");
		}
		address = address.trim();
		
		try {
			return getByName(address, forceHost);
		} catch (UnknownHostException uhe) {
			String host = null;
		    try {
		        host = new URI(address).getHost();
		    } catch (URISyntaxException e) {
		    	// fall-thru
		    }
		    if (host == null) {
		    	try {
		    		// Example: "example.com:8080" reaches this point with host null, and the "//"
		    		// form yields example.com, dropping the port.
		    		host = new URI("//" + address).getHost();
		    	} catch (URISyntaxException e) {
		    		log.error("Could not parse address: " + address, e);
		    	}
		    }
		    // If neither parse produced a host, host is null and getByName throws
		    // UnknownHostException, so this method never returns null.
		    return getByName(host, forceHost);
		}
	}
	
	/**
	 * Uses Guava's URI form: IPv4 as a dotted quad and IPv6 in brackets, e.g. [::1].
	 */
	public static String toUriString(InetAddress address) {
		return toUriString(address, false);
	}
	
	public static String toUriString(InetAddress address, boolean resolve) {
		return InetAddresses.toUriString(address);
	}
	
	private static String getHostname(InetAddress address) {
		String[] split = address.toString().split("/");
		if (split[0].isEmpty() || split[0].equals(split[1])) {
			return null;
		} 
		return split[0];
	}
	
	/**
	 * Keeps forceHost true, matching forString(String).
	 */
	@Deprecated
	public static InetAddress getByName(String address) throws UnknownHostException {
		return getByName(address, true);
	}
	
	private static InetAddress getByName(String address, boolean forceHost) throws UnknownHostException {
		String hostName = null;
		String ipAddress = null;
		
		if (address  == null) {
			throw new UnknownHostException("address cannot be null");
		}
		
		// "host/ip" is the form produced by InetAddress.toString() and toString(InetAddress). An
		// empty host, or one equal to its literal, is treated as absent. An invalid literal is only
		// logged, because the name lookup may still succeed.
		if (address.contains("/")) {
			String[] split = address.split("/");
			hostName = split[0];
			ipAddress = split[1];
			if (hostName.isEmpty() || hostName.equals(ipAddress)) {
				hostName = null;
			}
			if (!InetAddresses.isInetAddress(ipAddress)) {
				log.warn("IP Address invalid ["+ipAddress+"], continuing with lookup");
			}
		} else if (InetAddresses.isInetAddress(address) || InetAddresses.isUriInetAddress(address)) {
			// Brackets are removed so that "[::1]" becomes "::1", which Guava's forString accepts.
			ipAddress = address.replace("[", "").replace("]", "");
		} else {
			hostName = address;
		}
		
		// A successful lookup returns at once, so forceHost only matters when the lookup failed.
		if (hostName != null) {
			try {
				return InetAddress.getByName(hostName);
			} catch (UnknownHostException uhe) {
				log.info("Could not get address by Hostname: " + hostName);
			}		
		}
		
		InetAddress inetAddress = null;
		if (ipAddress != null) {
			try {
				inetAddress = InetAddresses.forString(ipAddress);
			} catch (IllegalArgumentException iae) {
				log.warn(iae.getMessage());
			}
		}
		// Reached when there was no literal or Guava rejected it, e.g. an unknown plain hostname.
		if (inetAddress == null) {
			throw new UnknownHostException(address);
		}
		if (hostName !=  null && forceHost) {
			try {
				// Calls the non-public (String, byte[]) constructor of the concrete address class
				// to attach the name without a DNS lookup. The listed reflection failures are
				// logged, and the unnamed address is returned.
				Constructor constructor = inetAddress.getClass().getDeclaredConstructor(String.class, new byte[0].getClass());
				constructor.setAccessible(true);
				inetAddress = (InetAddress) constructor.newInstance(hostName, inetAddress.getAddress());
			} catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
				log.warn("Could not set Hostname", e);
				// keep going anyway
			}
		}
		return inetAddress;
	}
	
	/**
	 * Builds an address from a literal without any DNS lookup. A "host/ip" string must split into
	 * exactly two parts, so "a/b/c" is rejected. Without a slash, the whole string is taken as the
	 * literal with an empty name.
	 */
	public static InetAddress create(String address) throws UnknownHostException {
		if (address.contains("/")) {
			String[] addr = address.split("/");
			if (addr.length != 2) {
				throw new UnknownHostException(address);
			}
			return create(addr[0], addr[1]);
		}
		
		// hostname unknown in string format, use ip only 
		return create("", address);
	}
	
	/**
	 * Validates and parses the literal itself, attaches hostName by reflection and never consults
	 * DNS. A null ipAddress, or a string that is still not a literal after clean-up, throws
	 * UnknownHostException.
	 */
	public static InetAddress create(String hostName, String ipAddress) throws UnknownHostException {
		if (ipAddress == null) {
			throw new UnknownHostException();
		}

		// determine if this is an IP, remove brackets and scope id 
		String address = ipAddress;
		if (address.contains("[")) {
			address = address.replace("[", "").replace("]", "");
		} 
		// The scope id is cut off, e.g. "fe80::1%eth0" becomes "fe80::1", so the returned address
		// carries no scope.
		if (address.contains("%")) {
			address = address.substring(0, address.indexOf("%"));
		}
		if (!InetAddresses.isInetAddress(address)) {
			throw new UnknownHostException();
		}
	
		InetAddress inetAddress = null;
		try {
			inetAddress = InetAddresses.forString(address);
		}  catch (IllegalArgumentException iae) {
			log.warn(iae.getMessage());
			throw new UnknownHostException(ipAddress);
		}
		// No name is attached when it is null or equals the literal in either its raw or cleaned
		// form. For example, create("::1", "[::1]") matches the cleaned "::1" and returns a plain
		// address.
		if (hostName ==  null || hostName.equals(ipAddress)|| hostName.equals(address)) {
			return inetAddress;
		}
		try {
			Constructor constructor = inetAddress.getClass().getDeclaredConstructor(String.class, new byte[0].getClass());
			constructor.setAccessible(true);
			inetAddress = (InetAddress) constructor.newInstance(hostName, inetAddress.getAddress());
		} catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
			log.warn("Could not set Hostname", e);
			// keep going anyway
		}
		return inetAddress;
	}
	
	/**
	 * Finds a local address that can reach the URI's host. It walks interfaces that are up and not
	 * loopback, and for each non-loopback, non-link-local address it opens a TCP connection from
	 * that address to the host. The first address that connects is returned; null means none did
	 * or the interfaces could not be listed.
	 */
	public static InetAddress getAddressFacingHost(URI uri) {
		Enumeration<NetworkInterface> interfaces = null;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			log.error("Error getting interfaces", e);
		}
		
		if (interfaces != null && interfaces.hasMoreElements()) {
			
			for (NetworkInterface networkInterface : Collections.list(interfaces)) {
				try {
					if (networkInterface.isLoopback() || !networkInterface.isUp()) {
						continue;
					}
					Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
					for (InetAddress address : Collections.list(addresses)) {
						if (address.isLoopbackAddress() || address.isLinkLocalAddress()) {
							continue;
						}
						// isReachable tests the local address itself, with a 3000 ms timeout,
						// before the costlier connection test.
						if (address.isReachable(3000)) {
							
							try (SocketChannel socket = SocketChannel.open()) {
								socket.socket().setSoTimeout(3000);
								// Binding to port 0 takes an ephemeral port on this specific
								// address, so the connect below goes out through it.
								socket.bind(new InetSocketAddress(address, 0));
								
								// getPort() is -1 when the URI has no port, so http and https
								// default to 80 and 443. Other schemes keep -1, which
								// InetSocketAddress rejects. That exception, like a failed connect
								// or a null scheme, is caught below and the next address is tried.
								int port = uri.getPort();
								if (port <= 0) {
									if (uri.getScheme().equals("http")) {
										port = 80;
									} 
									if (uri.getScheme().equals("https")) {
										port = 443;
									}
								}
								socket.connect(new InetSocketAddress(uri.getHost(), port));
							} catch (Exception ex) {
								log.warn("Error checking address " + address.getHostAddress(), ex);
								continue;
							}
							
							
							log.debug("Using interface: " + networkInterface.getDisplayName() + " with address: " + address.getHostAddress());
							
							// The channel has already been closed by try-with-resources; only the
							// address is returned.
							return address;
						}
					}
				} catch (IOException e) {
					// An IOException from isUp or isReachable abandons the rest of this interface
					// but not the others.
					log.error("Error checking interface: "+ networkInterface.getDisplayName(), e);
				}
			}
		}
	
		return null;
	}
	
	/**
	 * Strips an IPv6 scope suffix, e.g. "fe80::1%eth0" gives "fe80::1". IPv4 and unscoped IPv6
	 * strings pass through unchanged.
	 */
	public static String getHostAddress(InetAddress inetAddress) {
		int index = inetAddress.getHostAddress().indexOf("%");
		if (index > 0) {
			return inetAddress.getHostAddress().substring(0, index);
		} 
		return inetAddress.getHostAddress();
	}
	
	/**
	 * The return String is not the same as the string that is used to construct
	 */
	public static String toString(InetAddress inetAddress) {
		String[] split = inetAddress.toString().split("/");
		if (split[0].isEmpty()) {
			return split[1];
		} else if (split[0].equals(split[1])) {
			return split[0];
		} 
		return split[0] +"/" +split[1];
	}
	
	/**
	 * Delegates to Guava: true only when every bit is set, e.g. 255.255.255.255.
	 */
	public static boolean isMaximum(InetAddress address) {
		return InetAddresses.isMaximum(address);
	}
	
	public static boolean isMinimum(InetAddress address) {
		byte[] addr = address.getAddress();
		for (byte b : addr) {
			if (b != 0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Dispatches on the address family; any other InetAddress subclass throws
	 * UnsupportedOperationException.
	 */
	public static boolean isAutoconfigured(InetAddress address) {
		if (address instanceof Inet4Address) {
			return isAutoconfigured((Inet4Address)address);
		}
		if (address instanceof Inet6Address) {
			return isAutoconfigured((Inet6Address)address);
		}
		throw new UnsupportedOperationException();
	}
	
	public static boolean isAutoconfigured(Inet4Address address) {
		// Range: 169.254.1.0 to 169.254.254.255
		byte[] addr = address.getAddress();
		// Java bytes are signed, hence the (byte) casts on 0xA9 and 0xFE. A third byte of 0 or 255
		// is excluded, keeping the stated range.
		return ((addr[0] == (byte)0xA9) && (addr[1] == (byte)0xFE) 
				&& (addr[2] != 0) && (addr[2] != (byte)0xFF));
	}
	
	public static boolean isAutoconfigured(Inet6Address address) {
		// Range: FE80::/10
		byte[] addr = address.getAddress();
		// The first ten bits must be 1111111010. The first byte must be FE, and masking the second
		// byte with C0 keeps its top two bits, which must be 10, so fe80 through febf match.
		return ((addr[0] == (byte)0xFE) && ((addr[1] & (byte)0xC0) == (byte)0x80)); 
	}

	public static boolean isSubnetMask(InetAddress subnet) {
		byte[] address = subnet.getAddress();
		int i = 0;
		boolean host = false;
		if (!host) {
			while (i < address.length) {
				switch (address[i++]) {
				case (byte)0xFF:
					continue;
				case (byte)0x80:
				case (byte)0xC0:
				case (byte)0xE0:
				case (byte)0xF0:
				case (byte)0xF8:
				case (byte)0xFC:
				case (byte)0xFE:
				case (byte)0x00:
					// The first non-FF byte marks the boundary. The break leaves the switch, and
					// the break after it leaves the loop, with i already past this byte.
					host = true;
					break;
				default:
					return false;
				}
				break;
			}
		}
		
		// Every byte after the boundary must be zero.
		while (i < address.length) {
			if (address[i++] != (byte)0x00) {
				return false;
			}
		}
		return true;
	}

    public static InetAddress forURI(String uri) throws UnknownHostException {
       	return forString(uri);
    }
    
    /**
     * Uses only the URI's host. A URI without one, such as "mailto:x", gives a null host,
     * forString throws, and null is returned after logging.
     */
    public static InetAddress forURI(URI uri) {
		try {
			return forString(uri.getHost());
		} catch (UnknownHostException e) {
			log.error("Could not parse address: " + uri, e);			
		}
		return null;
    }

	/**
	 * Negative lengths give null, as do lengths above 32 for IPv4 or 128 for IPv6. Other address
	 * types throw UnsupportedOperationException.
	 */
	public static InetAddress toSubnetMask(InetAddress inetAddress, int networkPrefixLength) {	
		if (networkPrefixLength < 0) {
			return null;
		}
		if (inetAddress instanceof Inet4Address) {
			return toSubnetMaskV4(networkPrefixLength);
		}
		if (inetAddress instanceof Inet6Address) {
			return toSubnetMaskV6(networkPrefixLength);
		}
		throw new UnsupportedOperationException();
	}
	
	private static InetAddress toSubnetMaskV4(int networkPrefixLength) {
		if (networkPrefixLength > 32) {
			return null;
		}
		try {
			// Example: prefix 24 shifts -1 left by 8, giving 0xFFFFFF00, written big-endian as
			// 255.255.255.0. A shift by 32 does nothing in Java, so prefix 0 is written as 0.
			return InetAddress.getByAddress(ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(networkPrefixLength == 0 ? 0 : -1 << (32-networkPrefixLength)).array());
		} catch (UnknownHostException e) {
			log.error("Could not get Subnet mask");
		}
		return null;
	}

	private static InetAddress toSubnetMaskV6(int networkPrefixLength) {
		if (networkPrefixLength > 128) {
			return null;
		}
		try {
			ByteBuffer bb = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN);
			// Masks up to 64 bits fit in the high long, with a zero low long. Longer ones fill the
			// high long and shift the low one. Example: prefix 80 gives a low long of -1L << 48,
			// i.e. ffff:ffff:ffff:ffff:ffff::. A shift by 64 does nothing in Java, so prefix 0 is
			// written as 0.
			if (networkPrefixLength <= 64) {
				bb.putLong(networkPrefixLength == 0 ? 0 : -1L << (64-networkPrefixLength));
				bb.putLong(0);
			} else {
				bb.putLong(-1);
				// Example: prefix 128 gives a shift of 0, so the low long stays -1 and every bit
				// is set.
				bb.putLong(-1L << (64-(networkPrefixLength - 64)));
			}
			return InetAddress.getByAddress(bb.array());
		} catch (UnknownHostException e) {
			log.error("Could not get Subnet mask");
		}
		return null;
	}
	
	/**
	 * Non-contiguous masks throw first, so the switch below only meets FF, partial-boundary and 00
	 * bytes.
	 */
	public static int toNetworkPrefixLength(InetAddress subnetMask) throws UnknownHostException {
		// bitwise Subnet mask
		if (!isSubnetMask(subnetMask)) {
			throw new UnknownHostException("Invalid subnet: " + subnetMask.getHostAddress());
		}
		
		int npl = 0;
		for (byte b : subnetMask.getAddress()) {
			switch (b) {
			case (byte)0xFF: npl++;
			case (byte)0xFE: npl++;
			case (byte)0xFC: npl++;
			case (byte)0xF8: npl++;
			case (byte)0xF0: npl++;
			case (byte)0xE0: npl++;
			case (byte)0xC0: npl++;
			case (byte)0x80: npl++;
				break;
			}
		}
		return npl;
	}
	
	
	/**
	 * Works like forString but returns null instead of throwing. It tries the string directly,
	 * then a URI host resolved with plain DNS, then the "//" authority form.
	 */
	public static InetAddress convertToIp(String uri) {
		try {
			// The deprecated overload forces the name onto an unresolved literal, as forString
			// does.
			return getByName(uri);
		} catch (UnknownHostException uhe) {
			try {
				try {
					String host = new URI(uri).getHost();
					if (host != null) {
						return InetAddress.getByName(host);
					}
				} catch (URISyntaxException use) {
					// fall-thru
				}
				// "name:port" parses as a scheme with no host; the "//" form reads it as an
				// authority. A null host here throws instead of resolving to loopback.
				return getByName(new URI("//" + uri).getHost());
			} catch (URISyntaxException | UnknownHostException e) {
				log.error("Could not parse address: " + uri, e);
			}
		}
		return null;
	}
	
	 /**
	  * Returns all local addresses except link-local and loopback ones, ordered by the configured
	  * comparator.
	  */
	 public static List<InetAddress> getAddresses() {
		 List<InetAddress> results = new ArrayList<>();
		 for (InetAddress address : getHostAddresses()) {
			 if (!address.isLinkLocalAddress() && 
					 !address.isLoopbackAddress()) {
				 results.add(address);
			 }
		 }
		 Collections.sort(results, getComparator());
		 return results;
	 }
	
	 /**
	  * Lists every address on every interface, including loopback addresses and interfaces that
	  * are down. Any exception during enumeration is swallowed, leaving whatever was gathered so
	  * far, possibly an empty list.
	  */
	 public static List<InetAddress> getHostAddresses() {
		 List<InetAddress> results = new ArrayList<>();

		 try {
			 Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			 while(interfaces.hasMoreElements()) {
				 NetworkInterface networkInterface = interfaces.nextElement();
				 Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				 while (addresses.hasMoreElements()) {
					 results.add(addresses.nextElement());
				 }
			 }
		 } catch (Exception ex) {
		 }

		 Collections.sort(results, getComparator());
		 return results;
	 }

	 public static List<InetAddress> getLoopbackAddresses() {
		 List<InetAddress> results = new ArrayList<>();
		 for (InetAddress address : getHostAddresses()) {
			 if (address.isLoopbackAddress()) {
				 results.add(address);
			 }
		 }
		 Collections.sort(results, getComparator());
		 return results;
	 }

	 /**
	  * Compares raw bytes with every local address, so scope ids and hostnames are ignored. IPv4
	  * never matches IPv6 because the byte lengths differ.
	  */
	 public static boolean isLocalAddress(InetAddress address) {
		 byte[] address1 = address.getAddress();

		 for (InetAddress localhost : getHostAddresses()) {
			 byte[] address2 = localhost.getAddress();

			 if (address1.length != address2.length) {
				 continue;
			 }
			 boolean equal = true;
			 for (int i = 0; i < address1.length; i++) {
				 if (address1[i] != address2[i]) {
					 equal = false;
					 continue;
				 }
			 }
			 if (equal) {
				 return true;
			 }
		 }
		 return false;
     }

     /**
      * Uses the classful or /64 mask that getSubnet derives for each address; two addresses only
      * match if those masks are equal.
      */
     public static boolean isSameNetwork(InetAddress address1, InetAddress address2) {
		 return isSameNetwork(address1, getSubnet(address1), address2, getSubnet(address2));
     }

     /**
      * Different prefix lengths never match, even if the address ranges overlap.
      */
     public static boolean isSameNetwork(InetAddress address1, int cidr1, InetAddress address2, int cidr2) {
		 if (cidr1 != cidr2) {
			 return false;
		 }
		 return isSameNetwork(address1, address2, toSubnetMask(address1, cidr1));
     }

     public static boolean isSameNetwork(InetAddress address1, InetAddress subnet1, InetAddress address2, InetAddress subnet2) {
		 if (!subnet1.equals(subnet2)) {
			 // not on the same subnet
			 return false;
		 }
		 return isSameNetwork(address1, address2, subnet1);
     }

     public static boolean isSameNetwork(InetAddress address1, InetAddress address2, InetAddress subnet) {
		 if (address1 == null || address2 == null || 
				 !address1.getClass().equals(address2.getClass())) {
			 return false;
		 }
		 
		byte[] addr1 = address1.getAddress();
		byte[] addr2 = address2.getAddress();
		byte[] sub = subnet.getAddress();
		for (int i = 0; i < addr1.length; i++) {
			if (sub[i] == 0) {
				return true;
			} else if ((addr1[i] & sub[i]) != (addr2[i] & sub[i])) {
				return false;
			}
		}
		return true;
     }


	 public static InetAddress getSubnet(InetAddress inetAddress) {
		 if (inetAddress instanceof Inet4Address) {
			 return getSubnet((Inet4Address)inetAddress);
		 }
		 // Every non-IPv4 argument goes to the IPv6 overload through this cast.
		 return getSubnet((Inet6Address)inetAddress);
	 }

	 /**
	  * Non-multicast IPv6 addresses always get a /64 mask, ffff:ffff:ffff:ffff::. Multicast ones
	  * throw UnsupportedOperationException.
	  */
	 public static InetAddress getSubnet(Inet6Address inetAddress) {
		 if (inetAddress.isMulticastAddress()) {
			 throw new UnsupportedOperationException();
		 }
		 try {
			 return InetAddress.getByAddress(new byte[]{(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, 
					 (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x0});
		 } catch (UnknownHostException e) {
			 return null;
		 }
	 }

     public static InetAddress getSubnet(Inet4Address inetAddress) {
    	 // Without & 0xFF, a first byte of 128 or more is sign-extended to a negative int whose
    	 // >>>7 is nonzero, so only first bytes below 128 give 0 here.
    	 if ((inetAddress.getAddress()[0]>>>7) == 0) {
    		 return toSubnetMaskV4(8);
    	 }
    	 if (((inetAddress.getAddress()[0] & 0xFF)>>>6) == 2) {
    		 return toSubnetMaskV4(16);
    	 }
    	 if (((inetAddress.getAddress()[0] & 0xFF)>>>5) == 6) {
    		 return toSubnetMaskV4(24);
    	 }
    	 if (((inetAddress.getAddress()[0] & 0xFF)>>>4) == 14) {
    		 return toSubnetMaskV4(4);
    	 }
    	 if (((inetAddress.getAddress()[0] & 0xFF)>>>4) == 15) {
    		 return toSubnetMaskV4(4);
    	 }
    	 return toSubnetMaskV4(32);
     }
     
	 public static InetAddress getBroadcast(InetAddress inetAddress, InetAddress subnetMask) {
		if ((inetAddress instanceof Inet6Address) || (subnetMask instanceof Inet6Address)) {
			return null;
		}
		try {
			return InetAddress.getByAddress(new byte[]{
					(byte)((inetAddress.getAddress()[0]) | ~(subnetMask.getAddress()[0])),
					(byte)((inetAddress.getAddress()[1]) | ~(subnetMask.getAddress()[1])),
					(byte)((inetAddress.getAddress()[2]) | ~(subnetMask.getAddress()[2])),
					(byte)((inetAddress.getAddress()[3]) | ~(subnetMask.getAddress()[3]))
			});
		} catch (UnknownHostException e) {
			return null;
		}
	 }
	 
	 public static InetAddress getBroadcast(InetAddress inetAddress, int networkPrefixLength) {
		 return getBroadcast(inetAddress, toSubnetMask(inetAddress, networkPrefixLength));
	 }

	 public static InetAddress getNetwork(InetAddress inetAddress, InetAddress subnetMask) {
		 if ((inetAddress instanceof Inet6Address) || (subnetMask instanceof Inet6Address)) {
			 return null;
		 }
		 try {
			 return InetAddress.getByAddress(new byte[]{
					 (byte)((inetAddress.getAddress()[0]) & subnetMask.getAddress()[0]),
					 (byte)((inetAddress.getAddress()[1]) & subnetMask.getAddress()[1]),
					 (byte)((inetAddress.getAddress()[2]) & subnetMask.getAddress()[2]),
					 (byte)((inetAddress.getAddress()[3]) & subnetMask.getAddress()[3])
			 });
		 } catch (UnknownHostException e) {
			 return null;
		 }
	 }
	 
	 public static InetAddress getNetwork(InetAddress inetAddress, int networkPrefixLength) {
		 return getNetwork(inetAddress, toSubnetMask(inetAddress, networkPrefixLength));
	 }

	 public static boolean isLoopback(InetAddress address) {
		 return address.isLoopbackAddress();
	 }

	/**
	 * Reads the custom agent parameters from ConfigService on every call, so a changed setting
	 * applies to the next sort. IPv6 is preferred only when preferIPv6 maps to the String "true";
	 * any other value, or a missing map, selects the IPv4-first order.
	 */
	public static Comparator<InetAddress> getComparator() {
		Map config = BeanHolder.getBean(ConfigService.class).getCustomAgentParamsAsMap();
		if (config != null && config.containsKey("preferIPv6") && "true".equals(config.get("preferIPv6"))) {
			return new PreferIPv6InetAddressComparator();
		}
		return new PreferIPv4InetAddressComparator();
	}

	 public static class PreferIPv4InetAddressComparator implements Comparator<InetAddress> {
		 @Override
		 public int compare(InetAddress o1, InetAddress o2) {
		 	if (o1 instanceof Inet4Address && o2 instanceof Inet6Address) {
		 		return -1;
			}
		 	if (o1 instanceof Inet6Address && o2 instanceof Inet4Address) {
		 		return 1;
			}

		 	byte[] addr1 = o1.getAddress();
		    byte[] addr2 = o2.getAddress();

		    for (int i = 0; i < addr1.length; i++) {
		    	int comp = (new Byte(addr1[i]).compareTo(addr2[i]));
		    	if (comp != 0) {
		    		return -comp;
		    	}
		    }
		    return 0;
	    }
	}

	/**
	 * Uses the same byte order as the IPv4-first comparator, but places IPv6 addresses before
	 * IPv4.
	 */
	public static class PreferIPv6InetAddressComparator implements Comparator<InetAddress> {
		@Override
		public int compare(InetAddress o1, InetAddress o2) {
			if (o1 instanceof Inet4Address && o2 instanceof Inet6Address) {
				return 1;
			}
			if (o1 instanceof Inet6Address && o2 instanceof Inet4Address) {
				return -1;
			}

			byte[] addr1 = o1.getAddress();
			byte[] addr2 = o2.getAddress();

			for (int i = 0; i < addr1.length; i++) {
				int comp = (new Byte(addr1[i]).compareTo(addr2[i]));
				if (comp != 0) {
					return -comp;
				}
			}
			return 0;
		}
	}

	public static class Serializer implements JsonSerializer<InetAddress>, JsonDeserializer<InetAddress> {
		@Override
		public JsonElement serialize(InetAddress ipAddr, Type type, JsonSerializationContext context) {
			return new JsonPrimitive(InetAddressUtils.toString(ipAddr));
		}

		/**
		 * An unresolvable string gives a null value after logging, not a JsonParseException, so
		 * one bad entry does not abort the whole parse.
		 */
		@Override
		public InetAddress deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {
			String address = json.getAsString();
			try {
				return InetAddressUtils.forString(address);
			} catch (UnknownHostException e) {
				log.error("Couldn't get IPAddress");
				return null;
			}
		}
	}
}
