/*
 * Checks that NetworkUtils.isPortOpen reports false for a port whose listener takes no more
 * connections. It must give up well inside the test's 20 second limit.
 */
package com.elnoto.utils;

import static org.junit.Assert.assertFalse;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class NetworkUtilsTest {

	@Test(timeout = 20000)
	public void portThatDropsConnectsIsClosedWithinTheConnectTimeout() throws Exception {
		// A listener whose backlog is full drops new connection requests, as a firewall does.
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// The listener has a backlog of 1 and never calls accept, so s1 and s2 fill its queue and
		// further connection attempts get no answer.
		try (ServerSocket server = new ServerSocket(0, 1, loopback);
				Socket s1 = new Socket(); Socket s2 = new Socket()) {
			s1.connect(new InetSocketAddress(loopback, server.getLocalPort()), 1000);
			s2.connect(new InetSocketAddress(loopback, server.getLocalPort()), 1000);
			assertFalse(NetworkUtils.isPortOpen(loopback, server.getLocalPort()));
		}
	}
}
