/*
 * Tests how NetstatItem.setForeignAddressAndPort splits netstat's address:port text into an
 * address and a port.
 */
package com.elnoto.v2.libraries.jsonobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;

import org.junit.Test;

public class NetstatItemTest {

	/** A listening socket's foreign address has a wildcard port: the address is kept, the port stays unset. */
	@Test
	public void wildcardPortLeavesPortUnset() throws Exception {
		NetstatItem item = new NetstatItem();

		// A "*" after the colon means there is no port, but the address before the colon is still
		// parsed.
		item.setForeignAddressAndPort("0.0.0.0:*");

		assertEquals(InetAddress.getByName("0.0.0.0"), item.getNetDevIp());
		assertNull(item.getNetDevPort());
	}

	/** An address with nothing after its last colon is no address and port pair. */
	@Test
	public void emptyPortIsNotParsed() {
		NetstatItem item = new NetstatItem();

		// With nothing after the colon, neither the address nor the port is set.
		item.setForeignAddressAndPort("0.0.0.0:");

		assertNull(item.getNetDevIp());
		assertNull(item.getNetDevPort());
	}
}
