/*
 * Checks that Fletcher32.compute covers all of a 400-byte array: changing only the last byte, past
 * the first 360, must change the checksum.
 */
package com.elnoto.security;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class Fletcher32Test {

	/** A certificate is longer than one pass of 360 bytes: the bytes after it count too. */
	@Test
	public void bytesAfterTheFirstPassChangeTheChecksum() {
		byte[] data = new byte[400];
		int before = Fletcher32.compute(data);
		data[399] = 1;
		assertNotEquals(before, Fletcher32.compute(data));
	}
}
