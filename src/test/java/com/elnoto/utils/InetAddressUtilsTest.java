/*
 * Tests InetAddressUtils. toSubnetMask builds a mask in the address's own family with the given
 * number of leading bits set, so a prefix of 0 gives all zeros. forString accepts the host/address
 * text that InetAddress.toString writes, and a bracketed IPv6 literal followed by a port.
 */
package com.elnoto.utils;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;

import org.junit.Test;

public class InetAddressUtilsTest {

	@Test
	public void ipv6MaskOfPrefix64() throws Exception {
		assertEquals(InetAddress.getByName("ffff:ffff:ffff:ffff::"),
				InetAddressUtils.toSubnetMask(InetAddress.getByName("2001:db8::1"), 64));
	}

	@Test
	public void masksOfPrefix0() throws Exception {
		assertEquals(InetAddress.getByName("0.0.0.0"), InetAddressUtils.toSubnetMask(InetAddress.getByName("192.0.2.1"), 0));
		assertEquals(InetAddress.getByName("::"), InetAddressUtils.toSubnetMask(InetAddress.getByName("2001:db8::1"), 0));
	}

	@Test
	public void literalWithEmptyName() throws Exception {
		// The leading slash is how InetAddress.toString writes an address that has no host name.
		assertEquals(InetAddress.getByName("192.0.2.7"), InetAddressUtils.forString("/192.0.2.7"));
	}

	@Test
	public void bracketedIpv6WithPort() throws Exception {
		assertEquals(InetAddress.getByName("2001:db8::1"), InetAddressUtils.forString("[2001:db8::1]:8080"));
	}
}
