/*
 * Checks that a DeviceConfigDto built from an address alone prints a null type before its address.
 */
package com.elnoto.db.deviceconfig;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;

import org.junit.Test;

public class DeviceConfigDtoTest {

	@Test
	public void toStringWithoutAType() throws Exception {
		assertEquals("DeviceConfigDto#null: 10.0.0.5", new DeviceConfigDto(InetAddress.getByName("10.0.0.5")).toString());
	}
}
