/*
 * Computes the SHA-512 hex digest of a file's entire contents, reading it through a stream that is
 * then closed.
 */
package com.elnoto.v2.libraries.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.codec.digest.DigestUtils;

public class ChecksumUtils {
	
	public static final String sha512File(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		String sha512 = DigestUtils.sha512Hex(fis);
		
		try { fis.close(); } catch(Exception e) {}
		return sha512;
		
	}
}
